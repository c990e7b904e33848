package com.adobe.flexbuilder.codemodel.css;

/**
 * Stand-in for the code model's CSS rule set: a selector (or @font-face and the like) and its block.
 */
public interface ICSSRuleSetData
{
	/** The selector text, from the start up to the "{" (or the text's end), without surrounding blanks. */
	String getSelector();

	/** The namespace prefix of the first selector ("s" for "s|Button"); null if it has none. */
	String getNamespacePrefix();

	/** The offset of the selector's first character. */
	int getStart();

	/** The offset just past the rule set: past its "}", or the text's end if it is not closed. */
	int getEnd();

	/** The "{"; null while the selector is still being written. */
	ICSSToken getLBraceToken();

	/** The "}", an implicit one if the text ends first; null if there is no "{". */
	ICSSToken getRBraceToken();
}
