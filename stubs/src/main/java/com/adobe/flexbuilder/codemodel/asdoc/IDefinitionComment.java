package com.adobe.flexbuilder.codemodel.asdoc;

import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

/**
 * Stand-in for the code model's ASDoc comment of a definition (see ASDocUtils.getCommentForDefinition).
 * Its toString() is the comment's text.
 */
public interface IDefinitionComment extends IComment
{
	/** The definition the comment documents; null if it cannot be had. */
	IDocumentableDefinition resolveDecoratedDefinition();

	/** A link to the definition the comment documents. */
	IDefinitionLink getDefinitionLink();

	/** Whether the comment is that of an overridden or implemented definition (the definition has none of its own). */
	boolean isInherited();

	/**
	 * The comment of the definition an ASDoc link names ("asdoc://" link of a @see tag: a qualified
	 * name, with "#member" for a member); null if it names none.
	 */
	IDefinitionComment getReferencedComment(String link);
}
