package com.adobe.flexide.editorcore.color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * An editor's part of the coloring and styling preferences: its colorable elements, the store that
 * holds their settings and its configuration. Providers are contributed to the extension point
 * com.adobe.flexide.editorcore.coloringAndStylingProvider.
 */
public abstract class AbstractColoringAndStylingPreferenceProvider
{
	protected List<ColorableElement> fColorableElements;

	/**
	 * Settings edited but not yet stored, by element and role.
	 */
	protected Map<ColorableElement, HashMap<String, String>> fNewPreferences;

	public abstract String getEditorName();

	protected abstract IPreferenceStore getPreferenceStore();

	/**
	 * Fills fColorableElements.
	 */
	protected abstract void buildColorableElements();

	public abstract AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration();

	public List<ColorableElement> getColorableElements()
	{
		if (fColorableElements == null)
		{
			buildColorableElements();
		}
		return fColorableElements;
	}

	/**
	 * @return the stored value of the element's setting for the role.
	 */
	public String getPreference(ColorableElement element, String role)
	{
		return getPreferenceStore().getString(element.getPreferenceKey(role));
	}
}
