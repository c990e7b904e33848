package com.adobe.flexide.css.core.code;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the CSS editor's strings (names of the colourable elements, proposal cycles) from the
 * messages bundle beside this class.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexide.css.core.code.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialization; a missing bundle makes loading this class fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * Returns the text indicated by the key in messages.properties.
	 *
	 * @param key the property key
	 * @return the string indicated by the key, or the key between '!' marks when it is missing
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
}
