package com.adobe.flexbuilder.codemodel.internal.css;

import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;

/**
 * Stand-in for the code model's parse of a CSS file read from disk (or from its open document): the
 * parse of the file's current text (see CSSOffsetInformation.getCSSData), offsets from the file's start.
 */
public class CSSData implements ICSSData
{
	private final ICSSData fParse;

	/** The parse of the CSS file at that absolute path; empty if it cannot be read. */
	public CSSData(String path)
	{
		String text = path == null ? null : SourceText.current(path);
		fParse = CSSOffsetInformation.getCSSData(text == null ? "" : text, 0); //$NON-NLS-1$
	}

	/** The parse itself. */
	public ICSSData getParse()
	{
		return fParse;
	}

	@Override
	public ICSSRuleSetData[] getRuleSets()
	{
		return fParse.getRuleSets();
	}

	@Override
	public ICSSMediaData[] getMediaRules()
	{
		return fParse.getMediaRules();
	}

	@Override
	public ICSSNamespaceData[] getNamespaces()
	{
		return fParse.getNamespaces();
	}

	@Override
	public ICSSToken findClosestUnknownAtToken(int offset)
	{
		return fParse.findClosestUnknownAtToken(offset);
	}
}
