package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * A piece of ActionScript code that can write itself as source text for a document.
 */
public interface IElement
{
	/**
	 * @return the source text of this element, to be inserted at the location in the document.
	 */
	String generate(IFlexDocument document, InsertLocation location);

	/**
	 * Lets the visitor visit this element and, where it has them, its children.
	 */
	void accept(IElementVisitor visitor);
}
