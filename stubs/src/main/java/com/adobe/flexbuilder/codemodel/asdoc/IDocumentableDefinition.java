package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Stand-in for the older code model's documentable definition, as the CSS plug-in still uses it: a
 * definition that can carry an ASDoc comment. The compiler's types are such definitions (see
 * codemodel.definitions.IType).
 */
public interface IDocumentableDefinition extends com.adobe.flash.compiler.definitions.IDocumentableDefinition
{
	/** The definition's ASDoc comment, read from its file's current text; null if it has none. */
	default IDefinitionComment getComment()
	{
		return ASDocUtils.getCommentForDefinition(null, this);
	}
}
