package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML processing instruction unit: "&lt;?name ...?&gt;" (such
 * as the XML declaration), or a "&lt;!DOCTYPE ...&gt;" declaration.
 */
public class MXMLInstructionData extends MXMLUnitData
{
	private final String fText;

	MXMLInstructionData(int start, int end, String text)
	{
		super(start, end);
		fText = text;
	}

	/** The instruction as written. */
	public String getInstructionText()
	{
		return fText;
	}

	/** The instruction's target: "xml" for the XML declaration; "" for a declaration. */
	public String getTarget()
	{
		if (!fText.startsWith("<?")) //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		int i = 2;
		while (i < fText.length() && !Character.isWhitespace(fText.charAt(i)) && fText.charAt(i) != '?')
			i++;
		return fText.substring(2, i);
	}
}
