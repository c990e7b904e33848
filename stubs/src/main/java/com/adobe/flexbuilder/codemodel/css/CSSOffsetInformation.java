package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;

/**
 * Stand-in for the code model's CSS offset information: parses CSS text (getCSSData), and tells what of
 * a parse an offset is in: the innermost rule set, the @media rule, the declaration, and the token.
 */
public class CSSOffsetInformation
{
	private final int fOffset;
	private final CSSParser fData;

	/**
	 * The parse of CSS text that stands at that offset of its document (0 for a whole CSS file, the
	 * start of a style block's text in an MXML file); its offsets are the document's.
	 */
	public static ICSSData getCSSData(String text, int offset)
	{
		return CSSParser.parse(text, offset);
	}

	/** What of the parse the document offset is in. */
	public CSSOffsetInformation(int offset, ICSSData data)
	{
		fOffset = offset;
		fData = (CSSParser) (data instanceof CSSData ? ((CSSData) data).getParse() : data);
	}

	/** The innermost rule set the offset is in (selector or block); null outside any. */
	public ICSSRuleSetData getRuleSet()
	{
		return ruleSet();
	}

	private CSSParser.RuleSet ruleSet()
	{
		CSSParser.RuleSet result = null;
		for (CSSParser.RuleSet rule : fData.fRuleSets)
		{
			if (rule.contains(fOffset) && (result == null || rule.getStart() >= result.getStart()))
				result = rule;
		}
		return result;
	}

	/** The @media rule the offset is in (query or block); null outside any. */
	public ICSSMediaData getMediaRule()
	{
		CSSParser.Media result = null;
		for (CSSParser.Media media : fData.fMediaRules)
		{
			if (media.contains(fOffset) && (result == null || media.getStart() >= result.getStart()))
				result = media;
		}
		return result;
	}

	/**
	 * The declaration of the innermost rule set that the offset is in, from its name up to its ";" (or
	 * what follows it when it has none); null if none.
	 */
	public ICSSDeclarationData getDeclaration()
	{
		CSSParser.RuleSet rule = ruleSet();
		if (rule == null)
			return null;
		CSSParser.Declaration result = null;
		for (CSSParser.Declaration declaration : rule.fDeclarations)
		{
			if (declaration.contains(fOffset))
				result = declaration;
		}
		return result;
	}

	/**
	 * The token the offset is in or just after; else the last token before it (blanks between).
	 * Comments don't count. Null if no token comes before the offset.
	 */
	public ICSSToken getClosestToken()
	{
		CSSToken result = null;
		for (CSSToken token : fData.fTokens)
		{
			if (token.getTokenKind() == CSSTokenKind.COMMENT)
				continue;
			if (token.getStart() >= fOffset)
				break;
			result = token;
		}
		return result;
	}
}
