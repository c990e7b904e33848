package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's ASDoc tag value that links to a definition or page (@see target text).
 * getValue() is the text after the link.
 */
public interface ILinkTagValue extends ITagValue
{
	/** Whether the value has a link. */
	boolean hasLink();

	/** The link: the first word after the tag's name. */
	String getLink();
}
