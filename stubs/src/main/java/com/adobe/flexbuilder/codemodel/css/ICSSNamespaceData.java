package com.adobe.flexbuilder.codemodel.css;

/**
 * Stand-in for the code model's @namespace rule.
 */
public interface ICSSNamespaceData
{
	/** The prefix; "" for the default namespace. */
	String getPrefix();

	/** The namespace uri, without quotes or url(). */
	String getNamespace();

	/** The offset of the rule's last character: its ";" if it has one. */
	int getEnd();
}
