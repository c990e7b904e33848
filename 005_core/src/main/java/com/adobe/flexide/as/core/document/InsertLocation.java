package com.adobe.flexide.as.core.document;

/**
 * Where generated text goes in a document: the offset to insert at and how many characters at
 * that offset the text replaces (0 for a plain insertion). An offset of -1 means no location was
 * found.
 */
public class InsertLocation
{
	protected int fOffset;
	protected int fReplaceLength;

	public InsertLocation(int offset)
	{
		fOffset = offset;
		fReplaceLength = 0;
	}

	public int getOffset()
	{
		return fOffset;
	}

	public void setOffset(int offset)
	{
		fOffset = offset;
	}

	/**
	 * @return the number of characters at the offset that the generated text replaces.
	 */
	public int getReplaceLength()
	{
		return fReplaceLength;
	}
}
