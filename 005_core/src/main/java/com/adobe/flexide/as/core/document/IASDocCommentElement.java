package com.adobe.flexide.as.core.document;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * An element that generates an ASDoc comment for a function/type
 */
public interface IASDocCommentElement extends IElement
{
 	/**
 	 * ASDocument sets this to the node at the insert location before calling generate.
 	 */
 	void setTargetElement(IASNode targetNode);

}
