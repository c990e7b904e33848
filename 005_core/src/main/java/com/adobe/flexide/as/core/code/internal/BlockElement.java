/*
 * Holds an ordered group of elements as a plain container; ElementParser builds one when a
 * statement list yields two or more elements, and IfElement keeps one for its body. Children are
 * visited only when visit returns true, while postVisit runs either way.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Collection;
import java.util.Collections;

public class BlockElement implements IBlockElement
{
	/**
	 * Starts empty, so a new block, such as the one emptyTree returns, can be iterated and
	 * compared without null checks.
	 */
	private Collection<? extends IElement> children = Collections.emptyList();

	@Override
	public void accept(IElementVisitor visitor) {
        if(visitor.visit(this)) {
        	for(IElement child: children) {
        		child.accept(visitor);
        	}
        }
        visitor.postVisit(this);
	}

	@Override
	public Collection<? extends IElement> getChildren() {
		return children;
	}

	@Override
	public void setChildren(Collection<? extends IElement> children) {
		assert children != null;
		this.children = children;
	}

	@Override
	public String generate(IFlexDocument document, InsertLocation location) {
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof BlockElement) {
			BlockElement other = (BlockElement)o;
			// Equality rests on the child collections alone, and hashCode uses the same collection
			// to stay consistent.
			result = children.equals(other.children);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return children.hashCode();
	}
}
