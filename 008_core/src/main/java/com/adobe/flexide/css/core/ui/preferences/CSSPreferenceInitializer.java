/*
 * Sets the CSS editor plug-in's default for the "autoChars" preference when the Eclipse runtime
 * initializes preference defaults.
 */
package com.adobe.flexide.css.core.ui.preferences;

import com.adobe.flexide.css.core.CSSEditorCore;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initializes Flex custom default preferences. 
 *
 */
public class CSSPreferenceInitializer extends AbstractPreferenceInitializer
{

	public CSSPreferenceInitializer()
	{
		super();
	}

	@Override
	public void initializeDefaultPreferences()
	{
		Preferences preferences = CSSEditorCore.getDefault().getPluginPreferences();
		// The default is the two characters colon and vertical bar, and a user-stored value still
		// overrides it.
		preferences.setDefault("autoChars", ":|");
	}
}
