package com.adobe.flexide.editorcore.processor;

/**
 * Something an AbstractContextBasedProcessor runs for the characters that trigger it.
 */
public interface IContextBasedItem
{
	/**
	 * @return the characters that trigger this item.
	 */
	char[] getTriggerCharacters();
}
