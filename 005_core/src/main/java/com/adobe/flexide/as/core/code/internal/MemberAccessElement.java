package com.adobe.flexide.as.core.code.internal;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.code.IMemberAccessElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Represents an access to a member, optionally on a target.
 */
public class MemberAccessElement extends AbstractElement implements IMemberAccessElement
{
	/**
	 * The member is stored as the text found in the source, not resolved.
	 */
	private String member;
	private String target;
	/**
	 * Null either when the target cannot be resolved or when the parser found none. A bare
	 * identifier gets the enclosing class's definition with a null target.
	 */
	private IDefinition targetDefinition;
	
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

	/**
	 * Set the definition of the target of the member access. This can be null if the target
	 * cannot be resolved.
	 */
	public void setDefinition(IDefinition def) {
		// A definition and a target name can both be set; the parser sets the name only when
		// resolution failed.
		targetDefinition = def;
	}
	
	/**
	 * Definition found for the target of the access. This can return null either because the member access
	 * did not contain a target or that the target could not be resolved to a definition. 
	 */
	@Override
	public IDefinition getTargetDefinition() {
		return targetDefinition;
	}
	
	@Override
	public String generate(IFlexDocument document, InsertLocation location) {
		return null;
	}
}
