package com.adobe.flexbuilder.utils.osnative;

/**
 * Stand-in for the IDE's native utilities: the fixed part of a Windows file's version resource.
 */
public class VS_FIXEDFILEINFO
{
	/** The product version's high 32 bits: major in the high word, minor in the low word. */
	public int dwProductVersionMS;

	public int dwProductVersionLS;
}
