package com.adobe.flexbuilder.codemodel.asdoc;

import com.adobe.flash.compiler.common.RecursionGuard;

/**
 * Stand-in for the code model's ASDoc comment: its description and its tags.
 */
public interface IComment
{
	/** The comment's description: its text before the first tag, with {@inheritDoc} resolved where it can be. */
	String getDescription(RecursionGuard guard);

	/** All the comment's tags, in their order. */
	ICommentTag[] getAllCommentTags();

	/** The first tag of that name (without the '@'); null if none. */
	ICommentTag getTagByName(String name);
}
