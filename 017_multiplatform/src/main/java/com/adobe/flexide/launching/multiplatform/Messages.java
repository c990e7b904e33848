package com.adobe.flexide.launching.multiplatform;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.launching.multiplatform.messages"; //$NON-NLS-1$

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
     * @return the string indicated by the key in messages.properties.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key shows as the key between '!' marks, e.g. "!ADLLaunchHandler.Name!",
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}
