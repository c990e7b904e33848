package com.adobe.flexide.editorcore.format;

import com.adobe.flexide.editorcore.document.BasicFlexDocument;

/**
 * A Flex document of no particular language on a piece of text, with no file: the auto-edit strategies
 * let the indenters read the text a change would give before it is made, and it is the document
 * IFlexDocument.createInstance gives for documents that have no kind of their own.
 */
public class ScratchFlexDocument extends BasicFlexDocument
{
	public ScratchFlexDocument(String text)
	{
		super(text);
	}
}
