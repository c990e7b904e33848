package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML tag unit: an open, close or empty tag. Plain: it keeps
 * what it is made with; MXMLData links each tag to the next one.
 */
public class MXMLTagData extends MXMLUnitData
{
	private final String fName;
	private final boolean fCloseTag;
	private final boolean fEmptyTag;
	MXMLTagData fNextTag;

	/**
	 * @param name the tag's name as written, prefix included (such as fx:Script)
	 * @param closeTag whether it is a close tag (&lt;/name&gt;)
	 * @param emptyTag whether it closes itself (&lt;name/&gt;)
	 */
	public MXMLTagData(String name, int start, int end, boolean closeTag, boolean emptyTag)
	{
		super(start, end);
		fName = name;
		fCloseTag = closeTag;
		fEmptyTag = emptyTag;
	}

	public String getName()
	{
		return fName;
	}

	public boolean isCloseTag()
	{
		return fCloseTag;
	}

	public boolean isEmptyTag()
	{
		return fEmptyTag;
	}

	/** The tag that follows this one in the file; null for the last. */
	public MXMLTagData getNextTag()
	{
		return fNextTag;
	}
}
