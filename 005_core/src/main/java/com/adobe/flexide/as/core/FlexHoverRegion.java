package com.adobe.flexide.as.core;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

/**
 * The region a hover is about: the identifier around an offset, so the hover stays while the
 * mouse moves over the same name. Where no identifier is, the region is empty at the offset.
 */
public class FlexHoverRegion implements IRegion
{
	private int fOffset;
	private int fLength;

	public FlexHoverRegion(ITextViewer viewer, int offset)
	{
		fOffset = offset;
		fLength = 0;

		IDocument document = viewer != null ? viewer.getDocument() : null;
		if (document == null || offset < 0 || offset > document.getLength())
			return;

		try
		{
			int start = offset;
			while (start > 0 && isIdentifierPart(document.getChar(start - 1)))
				start--;
			int end = offset;
			while (end < document.getLength() && isIdentifierPart(document.getChar(end)))
				end++;
			if (end > start)
			{
				fOffset = start;
				fLength = end - start;
			}
		}
		catch (BadLocationException e)
		{
			// keeps the empty region at the offset
		}
	}

	private static boolean isIdentifierPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	public int getOffset()
	{
		return fOffset;
	}

	public int getLength()
	{
		return fLength;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof IRegion)
		{
			IRegion other = (IRegion)o;
			return other.getOffset() == fOffset && other.getLength() == fLength;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return (fOffset << 24) | (fLength << 16);
	}
}
