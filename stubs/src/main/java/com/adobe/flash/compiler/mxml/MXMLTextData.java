package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML text unit: a run of text, a CDATA section or a comment
 * between tags. Plain: it keeps what it is made with.
 */
public class MXMLTextData extends MXMLUnitData implements IMXMLTextData
{
	private final TextType fTextType;
	private final int fContentsEnd;

	/**
	 * @param contentsEnd the offset just after the contents: before "]]&gt;" of a CDATA section, the
	 *            unit's end for plain text
	 */
	public MXMLTextData(TextType textType, int start, int end, int contentsEnd)
	{
		super(start, end);
		fTextType = textType;
		fContentsEnd = contentsEnd;
	}

	@Override
	public TextType getTextType()
	{
		return fTextType;
	}

	/** The offset just after the contents (before "]]&gt;" of a CDATA section). */
	public int getContentsEnd()
	{
		return fContentsEnd;
	}
}
