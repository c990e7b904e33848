package com.adobe.flexbuilder.codemodel.indices;

/**
 * Stand-in for the code model's attribute of an MXML tag (see ITagInformation.getTagAttributes): a
 * public property of the tag's class, an event, a style or an effect. It may be written as a child tag
 * too.
 */
public interface ITagAttribute extends ITagAdapter
{
	/** The attribute's name. */
	String getName();

	/**
	 * The values the attribute may take: those its [Inspectable] or [Style] enumeration lists, true
	 * and false for a Boolean; empty if none.
	 */
	String[] getDefaultValues();
}
