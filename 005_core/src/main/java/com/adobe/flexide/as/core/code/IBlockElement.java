package com.adobe.flexide.as.core.code;

import com.adobe.flexide.as.core.document.IElement;

import java.util.Collection;

/**
 * A block of statements.
 */
public interface IBlockElement extends IElement
{
	/**
	 * @return the statements of the block, in order; never null
	 */
	Collection<? extends IElement> getChildren();

	void setChildren(Collection<? extends IElement> children);
}
