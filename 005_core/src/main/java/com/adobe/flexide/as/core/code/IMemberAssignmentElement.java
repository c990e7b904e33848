package com.adobe.flexide.as.core.code;

/**
 * The assignment of a literal value to a member, as in <code>foo.bar = 3;</code>.
 */
public interface IMemberAssignmentElement extends IMemberAccessElement
{
	/**
	 * @return the literal's source text
	 */
	String getValue();

	void setValue(String assignedValue);
}
