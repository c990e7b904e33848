package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;

/**
 * Location for import statements: besides the offset, the indent each statement starts with and
 * whether a line break is needed before the first statement (the offset is mid-line) and a blank
 * line after the last one.
 */
public class InsertImportLocation extends InsertLocation
{
	private String fBaseIndent;
	private boolean fNeedsLeadingNewline;
	private boolean fNeedsSecondNewlineAfter;

	public InsertImportLocation(int offset, String baseIndent, boolean needsLeadingNewline, boolean needsSecondNewlineAfter)
	{
		super(offset);
		fBaseIndent = baseIndent != null ? baseIndent : ""; //$NON-NLS-1$
		fNeedsLeadingNewline = needsLeadingNewline;
		fNeedsSecondNewlineAfter = needsSecondNewlineAfter;
	}

	public String getBaseIndent()
	{
		return fBaseIndent;
	}

	public boolean getNeedsLeadingNewline()
	{
		return fNeedsLeadingNewline;
	}

	public boolean getNeedsSecondNewlineAfter()
	{
		return fNeedsSecondNewlineAfter;
	}

	public void setNeedsSecondNewlineAfter(boolean value)
	{
		fNeedsSecondNewlineAfter = value;
	}
}
