package com.adobe.flexbuilder.codemodel.indices;

/**
 * Stand-in for the code model's child of an MXML tag as a tag: a tag of a component or a property
 * (attribute) written as a child tag (see ITagInformation.getChildTags).
 */
public interface ITagAdapter
{
	/** The tag's name with that prefix before it (the prefix is written as given, with its colon). */
	String getTagName(String prefix);
}
