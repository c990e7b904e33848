/*
 * Holds the result of an automatic insertion: the text to insert, the offset and replace length of
 * the document range it covers, and an optional cursor offset. The no-argument constructor leaves
 * the text null, the offset and length zero and the cursor unset.
 */
package com.adobe.flexide.editorcore.inserters;

public class AutoInsertData implements IAutoInsertData {
	private String fText;
	/**
	 * -1 marks that no cursor offset is set. hasCursorOffset is true only for zero or above, so
	 * any negative value passed to setCursorOffset also reads as unset.
	 */
	private int fCursorPosition = -1;
	private int fOffset;
	private int fLength;
	
	/**
	 * Create a new AutoInsertData object with the supplied data
	 */
	public AutoInsertData(String text, int cursorPosition, int offset, int length)
	{
		fText = text;
		fCursorPosition = cursorPosition;
		fOffset = offset;
		fLength = length;
	}

	/**
	 * Create an empty AutoInsertData object
	 */
	public AutoInsertData()
	{
		
	}
	
	public void setText(String buffer)
	{
		fText = buffer;
	}
	
	public void setCursorOffset(int offset)
	{
		fCursorPosition = offset;
	}
	
	/*
	 * @see IAutoInsertData#getText()
	 */
	public String getText()
	{
		return fText;
	}
	
	/*
	 * @see IAutoInsertData#getCursorOffset()
	 */
	public int getCursorOffset()
	{
		return fCursorPosition;
	}
	
	/*
	 * @see IAutoInsertData#hasCursorOffset()
	 */
	public boolean hasCursorOffset()
	{
		if(fCursorPosition >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public void setOffset(int offset)
	{
		fOffset = offset;
	}
	
	public int getOffset()
	{
		return fOffset;
	}
	
	public void setReplaceLength(int length)
	{
		fLength = length;
	}
	
	public int getReplaceLength()
	{
		return fLength;
	}
	
	/**
	 * Always null: no adapters are offered.
	 */
	public Object getAdapter(Class adapter) 
	{
		return null;
	}
	
	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Produces four newline-separated fields, with the text last and printed as "null" when
		// unset.
		String retVal = new String();
		retVal += "Offset: " + fOffset + "\n";
		retVal += "Length: " + fLength + "\n";
		retVal += "Cursor: " + fCursorPosition + "\n";
		retVal += "Text: " + fText;
		return retVal;
	}
}
