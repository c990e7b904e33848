/*
 * Looks up localized strings by key in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.adobe.flexide.css.core.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Retrieve Strings from properties file..
 *
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.adobe.flexide.css.core.ui.preferences.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so "title" gives
			// "!title!" and the gap shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
