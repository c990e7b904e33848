package com.adobe.flexide.multiplatform.ios;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.multiplatform.ios.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * Returns the text indicated by the key in messages.properties.
     *
     * @param key the property key
     * @return the string indicated by the key in messages.properties, or the key between '!' marks
     * when there is none.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }

    /**
     * Returns the text indicated by the key with its {0}, {1}... filled in from the arguments.
     *
     * @param key the property key
     * @param args the arguments
     * @return the formatted text
     */
    public static String format(String key, Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }
}
