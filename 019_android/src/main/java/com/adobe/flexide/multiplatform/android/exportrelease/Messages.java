package com.adobe.flexide.multiplatform.android.exportrelease;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of this package, from messages.properties beside it.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.multiplatform.android.exportrelease.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * Returns the text of the key in messages.properties; a missing key shows as the key between '!'
	 * marks.
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the text of the key with its {0}, {1}... replaced by the arguments.
	 */
	public static String format(String key, Object... arguments)
	{
		return MessageFormat.format(getString(key), arguments);
	}
}
