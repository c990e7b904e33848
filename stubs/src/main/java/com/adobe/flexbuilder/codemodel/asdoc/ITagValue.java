package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's value of an ASDoc comment tag: the text after the tag's name.
 */
public interface ITagValue
{
	/** Whether the value has text. */
	boolean hasValue();

	/** The value's text. */
	String getValue();
}
