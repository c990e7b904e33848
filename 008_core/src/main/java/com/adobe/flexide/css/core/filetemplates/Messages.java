/*
 * Looks up localized strings for the file-template classes in this package's messages bundle,
 * which is loaded once when the class initializes.
 */
package com.adobe.flexide.css.core.filetemplates;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	// --------------------------------------------------------------------------
	//
	// Constants
	//
	// --------------------------------------------------------------------------
	
	private static final String BUNDLE_NAME = "com.adobe.flexide.css.core.filetemplates.messages"; //$NON-NLS-1$

	// --------------------------------------------------------------------------
	//
	// Variables
	//
	// --------------------------------------------------------------------------
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	// --------------------------------------------------------------------------
	//
	// Constructors
	//
	// --------------------------------------------------------------------------
	
	private Messages() {

	}

	// --------------------------------------------------------------------------
	//
	// Static Methods
	//
	// --------------------------------------------------------------------------
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; the key comes back wrapped in exclamation marks, so
			// CSSFileTemplates.Rootname becomes !CSSFileTemplates.Rootname!, which makes absent
			// entries easy to spot.
			return '!' + key + '!';
		}
	}
}
