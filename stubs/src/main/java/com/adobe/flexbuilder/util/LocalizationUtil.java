package com.adobe.flexbuilder.util;

/**
 * Stand-in for the IDE's utilities: picks the variant of a web link for the user's language.
 * There are no per-language variants of the links here, so every link is its own variant.
 */
public class LocalizationUtil
{
	/** The variant of url for the user's language: url itself. */
	public static String localizeGoURL(String url)
	{
		return url;
	}
}
