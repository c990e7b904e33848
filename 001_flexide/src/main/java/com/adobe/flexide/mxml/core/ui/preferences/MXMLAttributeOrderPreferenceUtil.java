package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the attribute order preference of MXML formatting: the attribute names, in the order the
 * attributes of a tag are kept, stored as one comma-separated string under "mxmlAttributeOrder".
 */
public class MXMLAttributeOrderPreferenceUtil
{
    public static final String ATTRIBUTE_ORDER_PREF = "mxmlAttributeOrder"; //$NON-NLS-1$

    private static final String SEPARATOR = ","; //$NON-NLS-1$

    /**
     * @return the attribute names of the preference, in order, without blanks; none if unset
     */
    public static String[] getAttributeOrderPref()
    {
        String value = MXMLCorePlugin.getDefault().getPreferenceStore().getString(ATTRIBUTE_ORDER_PREF);
        List<String> names = new ArrayList<String>();
        if (value != null)
        {
            for (String name : value.split(SEPARATOR))
            {
                name = name.trim();
                if (name.length() > 0 && !names.contains(name))
                    names.add(name);
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
