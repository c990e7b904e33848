/*
 * Reads and writes the MXML formatting preferences, which are split across two stores. The
 * attribute flags and attribute order live in the MXML core plugin's preference store, while the
 * maximum line width lives in the Flex project core plugin's preferences. The getters read single
 * keys, `setPrefs` writes all five values at once, and `setPrefsToDefaults` resets the same five
 * keys.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;

public class MXMLFormatPreferencesProvider
    implements FlexProjectCore.IMXMLFormatPreferencesProvider
{

    @Override
    public boolean getKeepAttributesOrganizedPref()
    {
        // The key strings here must match those used in `setPrefs` and `setPrefsToDefaults`.
        return mxmlCoreStore.getBoolean("mxmlKeepAttributeValuesOrganized");
    }
    
    public boolean getAlignAttributesPref()
    {
        return mxmlCoreStore.getBoolean("mxmlAlignAttributes");
    }
    
    @Override
    public boolean getGroupAttributesByStatePref()
    {
        return mxmlCoreStore.getBoolean("groupAttributesByState");
    }
    
    @Override
    public String[] getAttributeOrderPref()
    {
        // Returns the order as an array through the utility; `getAttributeOrderPrefRaw` returns
        // the stored string instead.
        return MXMLAttributeOrderPreferenceUtil.getAttributeOrderPref();
    }
    
    public String getAttributeOrderPrefRaw()
    {
        // Fetches the store again rather than using the `mxmlCoreStore` field.
        IPreferenceStore mxmlStore = MXMLCorePlugin.getDefault().getPreferenceStore();
        return mxmlStore.getString("mxmlAttributeOrder");
    }
    
    public int getMaxLineWidthPref()
    {
        // The line width comes from the Flex project core preferences, not the MXML store.
        return flexProjectCorePreferences.getInt("maxLineWidth");
    }

    @Override
    public void setPrefs(boolean keepAttributesOrganized,
                         boolean alignAttributes,
                         boolean groupAttributesByState,
                         String attributeOrder,
                         int maxLineWidth)
    {
        mxmlCoreStore.setValue("mxmlKeepAttributeValuesOrganized", keepAttributesOrganized);
        mxmlCoreStore.setValue("mxmlAlignAttributes", alignAttributes);
        mxmlCoreStore.setValue("groupAttributesByState", groupAttributesByState);
        // The order string is stored as given, with no parsing or validation.
        mxmlCoreStore.setValue("mxmlAttributeOrder", attributeOrder);
        flexProjectCorePreferences.setValue("maxLineWidth", maxLineWidth);
    }
    
    @Override
    public void setPrefsToDefaults()
    {
        mxmlCoreStore.setToDefault("mxmlKeepAttributeValuesOrganized");
        mxmlCoreStore.setToDefault("mxmlAlignAttributes");
        mxmlCoreStore.setToDefault("groupAttributesByState");
        mxmlCoreStore.setToDefault("mxmlAttributeOrder");
        // Resets exactly the five keys that `setPrefs` writes.
        flexProjectCorePreferences.setToDefault("maxLineWidth");
    }

   	public void setKeepAttributesOrganizedPref(boolean enabled)
	{
   		mxmlCoreStore.setValue("mxmlKeepAttributeValuesOrganized", enabled);
	}
    
    /**
     * These initializers run at construction, so both plugins' `getDefault()` must already return
     * an instance then.
     */
    IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
    Preferences flexProjectCorePreferences = FlexProjectCore.getDefault().getPluginPreferences();
}
