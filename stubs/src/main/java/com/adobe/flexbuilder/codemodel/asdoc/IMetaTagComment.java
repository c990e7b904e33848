package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's ASDoc comment of a metadata tag of a class (the comment before an
 * [Event], [SkinState] ... tag).
 */
public interface IMetaTagComment extends IComment
{
}
