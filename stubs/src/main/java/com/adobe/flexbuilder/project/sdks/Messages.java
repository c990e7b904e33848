package com.adobe.flexbuilder.project.sdks;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the IDE's SDK model: the texts of its SDK choosers, from messages.properties next to
 * this class.
 * Looks texts up by key and fills in their arguments.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.project.sdks.messages"; //$NON-NLS-1$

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
	 * @return the text, or the key between '!' marks if messages.properties lacks it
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
	 * Returns the text indicated by the key with its {0}, {1}... placeholders replaced by args, as
	 * java.text.MessageFormat does.
	 */
	public static String formatString(String key, Object[] args)
	{
		return MessageFormat.format(getString(key), args);
	}
}
