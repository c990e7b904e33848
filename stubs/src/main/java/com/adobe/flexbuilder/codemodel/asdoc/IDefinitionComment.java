package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the code model's ASDoc comment of a definition (see ASDocUtils.getCommentForDefinition).
 * Its toString() is the comment's text.
 */
public interface IDefinitionComment
{
}
