package com.adobe.flexide.editorcore.hightlighter;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.processor.IContextBasedItem;

import org.eclipse.jface.text.IRegion;

/**
 * Highlights a region of a document (for example the brace matching the one typed) when one of its
 * trigger characters is typed.
 */
public interface IHighlighter extends IContextBasedItem
{
	/**
	 * @return the region to highlight for the character at the offset, or null.
	 */
	IRegion run(IFlexDocument document, int offset, char c);

	/**
	 * @return where the highlight is anchored.
	 */
	int getAnchor();
}
