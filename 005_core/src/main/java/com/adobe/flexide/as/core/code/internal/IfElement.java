/*
 * Models an if statement with no else branch that compares a member to a literal value, keeping
 * its body in an owned BlockElement. Children, visiting and part of equality go through that
 * block. The body is visited only when visit returns true, with postVisit after. ElementParser
 * sets definition, target, member and value, then the children.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Collection;
import java.util.Objects;

public class IfElement implements IIfElement 
{
	private String member;
	private String target;
	private String value;
	/**
	 * Created up front so getChildren returns an empty collection before setChildren is called;
	 * setChildren replaces the block's collection, not the block itself.
	 */
	private IBlockElement block = new BlockElement();
	private IDefinition targetDefinition;
	
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getMember() {
		return member;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public void setMember(String memberID) {
		this.member = memberID;
	}

	@Override
	public void setTarget(String id) {
		this.target = id;
	}
	
	@Override
	public void accept(IElementVisitor visitor) {
       if(visitor.visit(this)) {
    	   block.accept(visitor); 
       }
       visitor.postVisit(this);
	}

	@Override
	public Collection<? extends IElement> getChildren() {
		return block.getChildren();
	}

	@Override
	public void setChildren(Collection<? extends IElement> children) {
		block.setChildren(children);
	}

	@Override
	public String generate(IFlexDocument document, InsertLocation location) {
		return null;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if(other instanceof IfElement) {
			IfElement obj = (IfElement)other;
			// Value and member are read without null checks, so both must be set. Bodies compare
			// as blocks, that is by their child collections, and the target definition takes no
			// part.
			result = getValue().equals(obj.getValue()) && getMember().equals(obj.getMember()) && block.equals(obj.block);
			if(result && getTarget()!= obj.getTarget()) {
				// Targets that differ by reference match only when this one is non-null and equal,
				// so null matches only null.
				result = getTarget() != null && getTarget().equals(obj.getTarget());
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Leaves out the body, so ifs with equal value, member and target share a hash whatever
		// their children.
		return Objects.hash(getValue(), getMember(), getTarget());
	}

	public void setDefinition(IDefinition def) {
		targetDefinition = def;
	}

	@Override
	public IDefinition getTargetDefinition() {
		return targetDefinition;
	}
}
