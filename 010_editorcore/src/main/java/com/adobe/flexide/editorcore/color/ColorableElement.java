package com.adobe.flexide.editorcore.color;

import java.util.HashMap;
import java.util.Map;

/**
 * A kind of text of an editor that can be colored and styled, with the preference keys that hold its
 * settings by role ("enabledPreferece", "colorPreference", "boldPreference", ...).
 */
public class ColorableElement
{
	private final String fEditorName;
	private final String fName;
	private final String fLabel;
	private final Map<String, String> fPreferenceKeys = new HashMap<String, String>();

	public ColorableElement(String editorName, String name, String label)
	{
		fEditorName = editorName;
		fName = name;
		fLabel = label;
	}

	public String getEditorName()
	{
		return fEditorName;
	}

	public String getName()
	{
		return fName;
	}

	public String getLabel()
	{
		return fLabel;
	}

	public void setPreferenceKey(String role, String key)
	{
		fPreferenceKeys.put(role, key);
	}

	public String getPreferenceKey(String role)
	{
		return fPreferenceKeys.get(role);
	}
}
