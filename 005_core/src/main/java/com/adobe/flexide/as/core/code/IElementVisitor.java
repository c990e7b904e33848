package com.adobe.flexide.as.core.code;

import com.adobe.flexide.as.core.document.IElement;

/**
 * Walks a tree of elements, as made by ElementParser.
 */
public interface IElementVisitor
{
	/**
	 * Called on an element before its children.
	 * @return true to visit the element's children
	 */
	boolean visit(IElement element);

	/**
	 * Called on an element after its children, whether they were visited or not.
	 */
	void postVisit(IElement element);
}
