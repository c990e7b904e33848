package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML attribute value: the text between an attribute's quotes.
 * Its absolute start is the first character after the opening quote; its absolute end lies after the
 * closing quote (at the end of the text when the quote is missing).
 */
public class MXMLTagAttributeValue
{
	private final MXMLTagAttributeData fParent;
	private final int fStart;
	private final int fEnd;
	private final String fContent;

	MXMLTagAttributeValue(MXMLTagAttributeData parent, int start, int end, String content)
	{
		fParent = parent;
		fStart = start;
		fEnd = end;
		fContent = content;
	}

	/** The attribute the value is of. */
	public MXMLTagAttributeData getContainingAttribute()
	{
		return fParent;
	}

	/** The offset of the value's first character (after the opening quote). */
	public int getAbsoluteStart()
	{
		return fStart;
	}

	/** The offset after the closing quote. */
	public int getAbsoluteEnd()
	{
		return fEnd;
	}

	/** The value as written, without its quotes. */
	public String getContent()
	{
		return fContent;
	}
}
