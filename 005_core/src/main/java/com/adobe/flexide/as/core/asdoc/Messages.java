package com.adobe.flexide.as.core.asdoc;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ASDoc texts shown to the user, read from com/adobe/flexide/as/core/asdoc/messages.properties.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.asdoc.messages"; //$NON-NLS-1$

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
            // A missing key shows as the key between '!' marks instead of throwing.
            return '!' + key + '!';
        }
    }

    /**
     * Returns the text of the key with its {0}, {1}... placeholders filled from the arguments.
     */
    public static String format(String key, Object... arguments)
    {
        return MessageFormat.format(getString(key), arguments);
    }
}
