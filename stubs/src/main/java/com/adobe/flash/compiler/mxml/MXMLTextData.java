package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML text unit: a run of text between tags (TEXT, or
 * WHITESPACE when it is all blanks), a CDATA section (CDATA) or a comment (COMMENT). The contents are
 * the text without the markers ("&lt;![CDATA[", "]]&gt;", "&lt;!--", "--&gt;").
 */
public class MXMLTextData extends MXMLUnitData implements IMXMLTextData
{
	private final TextType fTextType;
	private final int fContentsStart;
	private final int fContentsEnd;
	private final String fContents;

	/**
	 * @param contentsEnd the offset just after the contents: before "]]&gt;" of a CDATA section, the
	 *            unit's end for plain text
	 */
	public MXMLTextData(TextType textType, int start, int end, int contentsEnd)
	{
		this(textType, start, end, start, contentsEnd, null);
	}

	MXMLTextData(TextType textType, int start, int end, int contentsStart, int contentsEnd, String contents)
	{
		super(start, end);
		fTextType = textType;
		fContentsStart = contentsStart;
		fContentsEnd = contentsEnd;
		fContents = contents;
	}

	@Override
	public TextType getTextType()
	{
		return fTextType;
	}

	@Override
	public boolean isText()
	{
		return true;
	}

	/** The offset of the contents' first character (after "&lt;![CDATA[" or "&lt;!--"). */
	public int getContentsStart()
	{
		return fContentsStart;
	}

	/** The offset just after the contents (before "]]&gt;" or "--&gt;"). */
	public int getContentsEnd()
	{
		return fContentsEnd;
	}

	/** The contents, without the markers. */
	public String getContents()
	{
		return fContents;
	}

	/** The unit's text as written, markers included. */
	public String getCompilableText()
	{
		return fParent == null ? fContents : fParent.getText().substring(fStart, fEnd);
	}
}
