package com.adobe.flexbuilder.codemodel.indices;

/**
 * Stand-in for the code model's attribute of an MXML tag (see ITagInformation.getTagAttributes).
 */
public interface ITagAttribute
{
	/** The attribute's name. */
	String getName();
}
