package com.adobe.flexide.editorcore;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The coloring and styling preferences of all editors, from the providers contributed to the
 * extension point com.adobe.flexide.editorcore.coloringAndStylingProvider.
 */
public class ColoringAndStylingPreferenceManager
{
	public static final String EXTENSION_POINT_ID = "com.adobe.flexide.editorcore.coloringAndStylingProvider"; //$NON-NLS-1$

	private static ColoringAndStylingPreferenceManager fManager;

	private final List<AbstractColoringAndStylingPreferenceProvider> fProviders = new ArrayList<AbstractColoringAndStylingPreferenceProvider>();

	private ColoringAndStylingPreferenceManager()
	{
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID))
		{
			try
			{
				fProviders.add((AbstractColoringAndStylingPreferenceProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
			}
			catch (CoreException e)
			{
				EditorCore.log(e.getMessage(), e);
			}
		}
	}

	public static synchronized ColoringAndStylingPreferenceManager getManager()
	{
		if (fManager == null)
		{
			fManager = new ColoringAndStylingPreferenceManager();
		}
		return fManager;
	}

	public List<AbstractColoringAndStylingPreferenceProvider> getPreferenceProviders()
	{
		return fProviders;
	}

	private AbstractColoringAndStylingPreferenceProvider getProvider(String editorName)
	{
		for (AbstractColoringAndStylingPreferenceProvider provider : fProviders)
		{
			if (provider.getEditorName().equals(editorName))
			{
				return provider;
			}
		}
		return null;
	}

	/**
	 * @return the colorable elements of each editor, by editor name.
	 */
	public Map<String, List<ColorableElement>> getColorableElements()
	{
		Map<String, List<ColorableElement>> elements = new HashMap<String, List<ColorableElement>>();
		for (AbstractColoringAndStylingPreferenceProvider provider : fProviders)
		{
			elements.put(provider.getEditorName(), provider.getColorableElements());
		}
		return elements;
	}

	/**
	 * @return the stored value of the element's setting for the role, or null if no provider has the
	 *         element's editor.
	 */
	public String getPreference(ColorableElement element, String role)
	{
		AbstractColoringAndStylingPreferenceProvider provider = getProvider(element.getEditorName());
		return provider == null ? null : provider.getPreference(element, role);
	}

	public AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration(String editorName)
	{
		AbstractColoringAndStylingPreferenceProvider provider = getProvider(editorName);
		return provider == null ? null : provider.getColoringAndStylingConfiguration();
	}
}
