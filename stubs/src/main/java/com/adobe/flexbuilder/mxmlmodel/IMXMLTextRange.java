package com.adobe.flexbuilder.mxmlmodel;

/**
 * Stand-in for the MXML model's span of a tag or an attribute in the document's text.
 */
public interface IMXMLTextRange
{
	/** The offset of its first character. */
	int getOffset();

	/** Its length in characters (of an attribute: name, '=' and quoted value). */
	int getLength();

	/** The value (of an attribute: the text between the quotes). */
	Object getValue();
}
