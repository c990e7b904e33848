/*
 * Registers the default syntax-coloring settings for the CSS editor in the CSSEditorCore plug-in's
 * preference store. Each of eleven token categories gets six keys: an enabled flag, a color string
 * in "#RRGGBB" form, and bold, italic, underline and strikethrough flags. The Eclipse preference
 * runtime calls initializeDefaultPreferences when these defaults are first needed.
 */
package com.adobe.flexide.css.core.ui.preferences;

import com.adobe.flexide.css.core.CSSEditorCore;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class CSSColoringAndStylingPreferenceInitializer extends
	AbstractPreferenceInitializer
{

	/**
	 * Writes only the default layer of the store, so any value a user has saved still wins, and
	 * running it again just resets the same defaults.
	 */
	@Override
	public void initializeDefaultPreferences()
	{
		// The coloring code must read these keys from this same plug-in store, or it will not see
		// these defaults.
		IPreferenceStore store = CSSEditorCore.getDefault().getPreferenceStore();
		
		// Comments default to enabled, gray and plain. Only font face, import and media default to
		// bold, and no category defaults to italic, underline or strikethrough.
		store.setDefault("cssCommentEnabled", true);
		store.setDefault("cssCommentColor", "#999999");
		store.setDefault("cssCommentBold", false);
		store.setDefault("cssCommentItalic", false);
		store.setDefault("cssCommentUnderline", false);
		store.setDefault("cssCommentStrikethrough", false);
		
		store.setDefault("cssNamespaceEnabled", true);
		store.setDefault("cssNamespaceColor", "#923196");
		store.setDefault("cssNamespaceBold", false);
		store.setDefault("cssNamespaceItalic", false);
		store.setDefault("cssNamespaceUnderline", false);
		store.setDefault("cssNamespaceStrikethrough", false);
		
		store.setDefault("cssFontFaceEnabled", true);
		store.setDefault("cssFontFaceColor", "#990000");
		store.setDefault("cssFontFaceBold", true);
		store.setDefault("cssFontFaceItalic", false);
		store.setDefault("cssFontFaceUnderline", false);
		store.setDefault("cssFontFaceStrikethrough", false);
	
		store.setDefault("cssImportEnabled", true);
		store.setDefault("cssImportColor", "#006666");
		store.setDefault("cssImportBold", true);
		store.setDefault("cssImportItalic", false);
		store.setDefault("cssImportUnderline", false);
		store.setDefault("cssImportStrikethrough", false);
		
		store.setDefault("cssMediaEnabled", true);
		store.setDefault("cssMediaColor", "#663333");
		store.setDefault("cssMediaBold", true);
		store.setDefault("cssMediaItalic", false);
		store.setDefault("cssMediaUnderline", false);
		store.setDefault("cssMediaStrikethrough", false);
		
		store.setDefault("cssPropertyNameEnabled", true);
		store.setDefault("cssPropertyNameColor", "#330099");
		store.setDefault("cssPropertyNameBold", false);
		store.setDefault("cssPropertyNameItalic", false);
		store.setDefault("cssPropertyNameUnderline", false);
		store.setDefault("cssPropertyNameStrikethrough", false);
		
		store.setDefault("cssPropertyValueEnabled", true);
		store.setDefault("cssPropertyValueColor", "#3333CC");
		store.setDefault("cssPropertyValueBold", false);
		store.setDefault("cssPropertyValueItalic", false);
		store.setDefault("cssPropertyValueUnderline", false);
		store.setDefault("cssPropertyValueStrikethrough", false);
		
		store.setDefault("cssSelectorEnabled", true);
		store.setDefault("cssSelectorColor", "#FF00FF");
		store.setDefault("cssSelectorBold", false);
		store.setDefault("cssSelectorItalic", false);
		store.setDefault("cssSelectorUnderline", false);
		store.setDefault("cssSelectorStrikethrough", false);
		
		store.setDefault("cssStringEnabled", true);
		store.setDefault("cssStringColor", "#990000");
		store.setDefault("cssStringBold", false);
		store.setDefault("cssStringItalic", false);
		store.setDefault("cssStringUnderline", false);
		store.setDefault("cssStringStrikethrough", false);
		
		store.setDefault("cssSymbolEnabled", true);
		store.setDefault("cssSymbolColor", "#000000");
		store.setDefault("cssSymbolBold", false);
		store.setDefault("cssSymbolItalic", false);
		store.setDefault("cssSymbolUnderline", false);
		store.setDefault("cssSymbolStrikethrough", false);
		
		// These keys break the category-prefix pattern: the switch is cssDefaultTextEnabled, while
		// the color and style keys start with cssText, so lookups must use these exact names.
		store.setDefault("cssDefaultTextEnabled", true);
		store.setDefault("cssTextColor", "#000000");
		store.setDefault("cssTextBold", false);
		store.setDefault("cssTextItalic", false);
		store.setDefault("cssTextUnderline", false);
		store.setDefault("cssTextStrikethrough", false);
   	}
}
