/*
 * Registers highlighters for content types and finds one by content type and typed character,
 * using the inherited add and get and casting the result.
 */
package com.adobe.flexide.editorcore.hightlighter;

import com.adobe.flexide.editorcore.processor.AbstractContextBasedProcessor;

public class HighlightProcessor extends AbstractContextBasedProcessor implements IHighlightProcessor
{

	public void addHighlighter(IHighlighter highlighter, String[] contentTypes) 
	{
		add(highlighter, contentTypes);
	}

	public IHighlighter getHighlighter(String contentType, char c) 
	{
		return (IHighlighter)get(contentType, c);
	}
}
