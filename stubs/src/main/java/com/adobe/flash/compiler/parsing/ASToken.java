package com.adobe.flash.compiler.parsing;

import antlr.CommonToken;

/**
 * Stand-in for the ActionScript compiler's token: an antlr token with its offsets in the scanned text and
 * its kind. ASLexer makes them.
 */
public class ASToken extends CommonToken implements IASToken
{
	/** Type of a line comment (// ...). */
	public static final int TYPE_LINE_COMMENT = 5;

	/** Type of a block comment (/* ... * /). */
	public static final int TYPE_BLOCK_COMMENT = 8;

	/** Type of a string literal. */
	public static final int TYPE_STRING = 18;

	/** Type of an ASDoc comment (/** ... * /). */
	public static final int TYPE_ASDOC = 28;

	/** Type of a regular expression literal. */
	public static final int TYPE_REGEXP = 123;

	/** Type of every other token: the generic ActionScript type of the partitioners. */
	public static final int TYPE_OTHER = 4;

	private final ASTokenKind fKind;
	private final int fStart;
	private final int fEnd;

	public ASToken(int type, ASTokenKind kind, String text, int start, int end, int line, int column)
	{
		super(type, text);
		fKind = kind;
		fStart = start;
		fEnd = end;
		setLine(line);
		setColumn(column);
	}

	public ASTokenKind getTokenKind()
	{
		return fKind;
	}

	public int getStart()
	{
		return fStart;
	}

	public int getEnd()
	{
		return fEnd;
	}

	public boolean isMultiLineComment()
	{
		return getType() == TYPE_BLOCK_COMMENT || getType() == TYPE_ASDOC;
	}

	/** Whether the token is a comment of any kind. */
	public boolean isComment()
	{
		return fKind == ASTokenKind.COMMENT;
	}

	/** Whether the token is the keyword or punctuator of that text. */
	public boolean is(String text)
	{
		return (fKind != ASTokenKind.STRING_LITERAL && fKind != ASTokenKind.COMMENT) && text.equals(getText());
	}

	@Override
	public String toString()
	{
		return fKind + "[" + fStart + "," + fEnd + "]:" + getText(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
