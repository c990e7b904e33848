package com.adobe.flexide.as.core.code;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.document.IElement;

/**
 * Represents an access to a member, optionally on a target.
 */
public interface IMemberAccessElement extends IElement {
	/**
	 * Set the target the member being accessed is on. The target can be either
	 * an identifier (i.e. foo.bar), the "this" reference for self, or omitted
	 * entirely. 
	 * @param id Identifier for the target.
	 */
	public void setTarget(String id);
	
	/**
	 * Set the member that the member access applies to. The member is not 
	 * resolved and should be set to the exact text found in the source.
	 */
	public void setMember(String memberID);
	
	/**
	 * Get the target the member being accessed is on. 
	 * @return The target identifier or "this" reference. Returns null if the target is omitted. 
	 */
	public String getTarget();
	
	/**
	 * Resolved definition for target. Can return null if target cannot be resolved to a definition.
	 */
	IDefinition getTargetDefinition();

	/**
	 * Returns the function or variable name. 
	 * @return The member name.
	 */
	public String getMember();
}
