package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML unit: one piece of an MXML file (a tag, a run of text, a
 * processing instruction), with its offsets in the file. MXMLData makes the units of a text and links each
 * to the one before and after it and to the open tag it stands in.
 */
public class MXMLUnitData
{
	int fStart;
	int fEnd;
	MXMLData fParent;
	int fIndex = -1;
	/** The open tag (not empty) this unit stands in; null at the top level. */
	MXMLTagData fParentTag;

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

	/** The data the unit belongs to; null if made alone. */
	public MXMLData getParent()
	{
		return fParent;
	}

	/** The unit's index in its data; -1 if made alone. */
	public int getIndex()
	{
		return fIndex;
	}

	/** Whether the unit is a tag (open, empty or close). */
	public boolean isTag()
	{
		return false;
	}

	/** Whether the unit is text (text, whitespace, CDATA, comment). */
	public boolean isText()
	{
		return false;
	}

	/** The unit after this one in the file; null for the last. */
	public MXMLUnitData getNext()
	{
		return fParent == null ? null : fParent.getUnit(fIndex + 1);
	}

	/** The unit before this one in the file; null for the first. */
	public MXMLUnitData getPrevious()
	{
		return fParent == null ? null : fParent.getUnit(fIndex - 1);
	}

	/** The open tag this unit stands in (for an end tag: the tag it closes stands in); null at the top. */
	public MXMLTagData getParentTag()
	{
		return fParentTag;
	}

	/**
	 * The innermost open tag around this unit that holds the offset: from its start up to the start of
	 * its end tag (to the end of the text when it has none); null if none.
	 */
	public MXMLTagData getContainingTag(int offset)
	{
		for (MXMLTagData tag = fParentTag; tag != null; tag = tag.getParentTag())
		{
			MXMLTagData end = tag.findMatchingEndTag();
			if (tag.getStart() <= offset && (end == null || offset <= end.getStart()))
				return tag;
		}
		return null;
	}

	/** Whether the unit is an open or empty tag. */
	public boolean isOpenTag()
	{
		return false;
	}

	/** Whether the unit is an end tag. */
	public boolean isCloseTag()
	{
		return false;
	}

	/** Whether the offset lies in the unit, its end excluded. */
	public boolean containsOffset(int offset)
	{
		return fStart <= offset && offset < fEnd;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + fStart + "," + fEnd + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
