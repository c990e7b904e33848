package com.adobe.flexide.editorcore.hightlighter;

/**
 * Keeps the highlighters of an editor by content type.
 */
public interface IHighlightProcessor
{
	void addHighlighter(IHighlighter highlighter, String[] contentTypes);

	/**
	 * @return the highlighter that the character triggers in the content type, or null.
	 */
	IHighlighter getHighlighter(String contentType, char c);
}
