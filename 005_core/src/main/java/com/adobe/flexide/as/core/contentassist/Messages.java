package com.adobe.flexide.as.core.contentassist;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The ActionScript content assist's texts shown to the user, read from com/adobe/flexide/as/core/contentassist/messages.properties.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "com.adobe.flexide.as.core.contentassist.messages"; //$NON-NLS-1$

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
            // A missing key shows as the key between '!' marks, e.g. "!ActionScriptCompletionProposal.Default!",
            // instead of throwing.
            return '!' + key + '!';
        }
    }

    /**
     * Returns the text of the key with its {0}, {1}... placeholders replaced by the arguments.
     *
     * @param key the property key
     * @param args the values of the placeholders
     * @return the formatted text, or the key between '!' marks if the key is missing
     */
    public static String format(String key, Object[] args)
    {
        return MessageFormat.format(getString(key), args);
    }
}
