/*
 * Adds assigned literal text to a member access. For sprite.x = 100, ElementParser sets member x
 * and value 100, and sets target sprite only when sprite resolves to no definition.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Represents the assignment of a literal value to a member.
 */
public class MemberAssignmentElement extends MemberAccessElement implements IMemberAssignmentElement
{
	private String value;

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String assignedValue) {
		this.value = assignedValue;
	}

	@Override
	public String generate(IFlexDocument document, InsertLocation location) {
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof MemberAssignmentElement) {
			MemberAssignmentElement elem = (MemberAssignmentElement)o;
			// Value and member must be non-null, which ElementParser ensures before returning an
			// assignment. Targets match when both are null or are equal strings.
			result = value.equals(elem.value) && getMember().equals(elem.getMember());
			if(result && getTarget() != elem.getTarget()) {
				result = getTarget() != null && getTarget().equals(elem.getTarget());
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Hashes the value only; assignments equal under equals share a value, so the hash agrees.
		return value.hashCode();
	}
}
