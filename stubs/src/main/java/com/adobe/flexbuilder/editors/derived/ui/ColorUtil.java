package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.graphics.RGB;

/**
 * Stand-in for the editors' colour helpers: only the member the plug-ins call.
 */
public class ColorUtil
{
	private ColorUtil()
	{
	}

	/** The colour in the form #RRGGBB, with upper-case hexadecimal digits: RGB(26, 43, 60) gives "#1A2B3C". */
	public static String getHexColorFromRGB(RGB rgb)
	{
		return String.format("#%02X%02X%02X", rgb.red, rgb.green, rgb.blue); //$NON-NLS-1$
	}
}
