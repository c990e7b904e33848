package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's ASDoc comment of a class or interface.
 */
public interface ITypeComment extends IDefinitionComment
{
	/** The comments of the class's metadata tags of that name, in their order; empty if none. */
	IMetaTagComment[] getMetaTagComment(String tagName);
}
