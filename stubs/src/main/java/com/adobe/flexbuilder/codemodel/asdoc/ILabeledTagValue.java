package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's ASDoc tag value with a label: "@param name text", "@throws Type text".
 * getValue() is the text after the label.
 */
public interface ILabeledTagValue extends ITagValue
{
	/** The label: the first word after the tag's name. */
	String getLabel();
}
