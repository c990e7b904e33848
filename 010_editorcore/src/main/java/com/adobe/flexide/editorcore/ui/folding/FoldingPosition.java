package com.adobe.flexide.editorcore.ui.folding;

import org.eclipse.jface.text.Position;

/**
 * A range of a document that can be folded: its kind, a key that stays the same while the code it
 * covers is edited (so the folded state is kept when the ranges are found again), and whether it
 * starts folded.
 */
public class FoldingPosition extends Position
{
	private IFoldingType fFoldingType;

	private String fKey;

	private boolean fIsFolded;

	public FoldingPosition(int offset, int length)
	{
		super(offset, length);
	}

	public IFoldingType getFoldingType()
	{
		return fFoldingType;
	}

	public void setFoldingType(IFoldingType foldingType)
	{
		fFoldingType = foldingType;
	}

	/**
	 * @return the key of the range, or null if none was set
	 */
	public String getKey()
	{
		return fKey;
	}

	public void setKey(String key)
	{
		fKey = key;
	}

	/**
	 * @return true if the range is to be shown folded when it is first added
	 */
	public boolean isFolded()
	{
		return fIsFolded;
	}

	public void setIsFolded(boolean isFolded)
	{
		fIsFolded = isFolded;
	}
}
