package com.adobe.flexbuilder.codemodel.css;

/**
 * Stand-in for the code model's parse of a CSS text (CSSOffsetInformation.getCSSData). Offsets are
 * offsets in the document that holds the text.
 */
public interface ICSSData
{
	/** All rule sets, those inside @media blocks included, in the order of the text. */
	ICSSRuleSetData[] getRuleSets();

	/** All @media rules, in the order of the text. */
	ICSSMediaData[] getMediaRules();

	/** All @namespace rules, in the order of the text. */
	ICSSNamespaceData[] getNamespaces();

	/**
	 * The at-keyword that is no rule the parse knows (not @media, @namespace, @font-face or @import), and
	 * that the offset is in or just after; null if there is none.
	 */
	ICSSToken findClosestUnknownAtToken(int offset);
}
