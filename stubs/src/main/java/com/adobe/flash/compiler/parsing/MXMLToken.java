package com.adobe.flash.compiler.parsing;

import antlr.CommonToken;

/**
 * Stand-in for the ActionScript compiler's MXML token: an antlr token (so a caller may change its type)
 * with its offsets in the scanned text. The types, as the MXML partitioners switch on them:
 * <ul>
 * <li>132 a processing instruction or declaration (&lt;?xml ...?&gt;, &lt;!DOCTYPE ...&gt;)</li>
 * <li>136 text: between tags, and the contents of a comment or CDATA section</li>
 * <li>137 an attribute value, quotes included; 141 an attribute name; 144 "="</li>
 * <li>138 the start of an open tag with its name ("&lt;s:Button"); 139 that of an end tag ("&lt;/s:Button")</li>
 * <li>142 "&gt;"; 143 "/&gt;"</li>
 * <li>3001 "&lt;![CDATA["; 3000 "]]&gt;"; 3003 "&lt;!--"; 3002 "--&gt;"</li>
 * </ul>
 */
public class MXMLToken extends CommonToken implements IMXMLToken
{
	public static final int TYPE_PROCESSING_INSTRUCTION = 132;
	public static final int TYPE_TEXT = 136;
	public static final int TYPE_VALUE = 137;
	public static final int TYPE_OPEN_TAG_START = 138;
	public static final int TYPE_CLOSE_TAG_START = 139;
	public static final int TYPE_NAME = 141;
	public static final int TYPE_TAG_END = 142;
	public static final int TYPE_EMPTY_TAG_END = 143;
	public static final int TYPE_EQUALS = 144;
	public static final int TYPE_CDATA_END = 3000;
	public static final int TYPE_CDATA_START = 3001;
	public static final int TYPE_COMMENT_END = 3002;
	public static final int TYPE_COMMENT_START = 3003;

	private final int fStart;
	private final int fEnd;

	public MXMLToken(int type, String text, int start)
	{
		super(type, text);
		fStart = start;
		fEnd = start + text.length();
	}

	@Override
	public int getStart()
	{
		return fStart;
	}

	@Override
	public int getEnd()
	{
		return fEnd;
	}

	@Override
	public String toString()
	{
		return getType() + "[" + fStart + "," + fEnd + "]" + getText(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
