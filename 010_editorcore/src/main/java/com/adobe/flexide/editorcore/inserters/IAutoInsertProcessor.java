package com.adobe.flexide.editorcore.inserters;

/**
 * Keeps the auto inserters of an editor by content type.
 */
public interface IAutoInsertProcessor
{
	void addAutoInserter(IAutoInserter inserter, String[] contentTypes);

	/**
	 * @return the inserter that the character triggers in the content type, or null.
	 */
	IAutoInserter getAutoInserter(String contentType, char c);
}
