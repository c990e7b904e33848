package com.adobe.flexbuilder.codemodel.css;

/**
 * Stand-in for the code model's @media rule: its query and its block of rule sets.
 */
public interface ICSSMediaData
{
	/** The offset of "@media". */
	int getStart();

	/** The "{" of the block; null while the query is still being written. */
	ICSSToken getLBraceToken();

	/** The "}" of the block, an implicit one if the text ends first; null if there is no "{". */
	ICSSToken getRBraceToken();
}
