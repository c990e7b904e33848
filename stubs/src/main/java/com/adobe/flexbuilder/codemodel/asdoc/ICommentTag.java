package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's tag of an ASDoc comment (@param, @return, @see ...): all the tags of
 * one name in the comment, one value each.
 */
public interface ICommentTag
{
	/** The tag's name with its '@', such as "@param". */
	String getTagName();

	/** The first value. */
	ITagValue getValue();

	/** The values of all the tags of this name, in their order. */
	ITagValue[] getValues();
}
