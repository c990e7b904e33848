package com.adobe.flexbuilder.codemodel.css;

/**
 * Part of the stand-in CSS parse (see CSSParser): a token with its place in the text.
 */
final class CSSToken implements ICSSToken
{
	private final CSSTokenKind fKind;
	private final int fStart;
	private final int fEnd;
	private final int fLine;
	private final String fText;
	private final boolean fImplicit;

	CSSToken(CSSTokenKind kind, int start, int end, int line, String text, boolean implicit)
	{
		fKind = kind;
		fStart = start;
		fEnd = end;
		fLine = line;
		fText = text;
		fImplicit = implicit;
	}

	public CSSTokenKind getTokenKind()
	{
		return fKind;
	}

	public int getType()
	{
		switch (fKind)
		{
			case COMMENT:
				return 302;
			case STRING_LITERAL:
				return 301;
			default:
				return 304;
		}
	}

	public int getStart()
	{
		return fStart;
	}

	public int getEnd()
	{
		return fEnd;
	}

	public int getLine()
	{
		return fLine;
	}

	public String getText()
	{
		return fText;
	}

	public boolean isImplicit()
	{
		return fImplicit;
	}

	@Override
	public String toString()
	{
		return fKind + " \"" + fText + "\" (" + fStart + "," + fEnd + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
