package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML unit: one piece of an MXML file (a tag or a run of text),
 * with its offsets in the file. Plain: it keeps what it is made with.
 */
public class MXMLUnitData
{
	private final int fStart;
	private final int fEnd;

	public MXMLUnitData(int start, int end)
	{
		fStart = start;
		fEnd = end;
	}

	/** The offset of the unit's first character. */
	public int getStart()
	{
		return fStart;
	}

	/** The offset just after the unit's last character. */
	public int getEnd()
	{
		return fEnd;
	}
}
