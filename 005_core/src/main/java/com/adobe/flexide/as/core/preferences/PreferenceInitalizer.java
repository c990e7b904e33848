/*
 * Registers default values in the core plugin's preference store for formatting, code hints,
 * auto-completion and import handling. Only defaults are set, so any value a user has stored for
 * the same key takes precedence over these.
 */
package com.adobe.flexide.as.core.preferences;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class initializes default preferences for the editor and asstyle
 */
public class PreferenceInitalizer extends AbstractPreferenceInitializer
{

    @Override
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
        // AsStyle related preferences
        store.setDefault("wrapLiterals", true);
        store.setDefault("autoChars", ":. <");
        store.setDefault("keepImports", true);
        store.setDefault("asdocInHints", true);
        store.setDefault("asdocInHovers", true);
        store.setDefault("indentAlignFunctionParams", true);
        store.setDefault("indentPackageContents", true);
        store.setDefault("indentSwitchContents", true);
        store.setDefault("autoCompletionChars", ";");
        // A space does not trigger completion by default. Literal wrapping, import keeping and
        // ASDoc text in hints and hovers all default to on.
        store.setDefault("autoCompletionOnSpace", false);
        
        // set the default number of imports allowed
        store.setDefault("numberOfImports", "99");
        
        // set the default namespaces ordering
        StringBuilder orderOfImports = new StringBuilder();
        orderOfImports.append("com,");
        orderOfImports.append("flash,");
        orderOfImports.append("mx,");
        orderOfImports.append("spark");
        // The stored default is the single comma-separated string "com,flash,mx,spark", with no
        // spaces and the entries in that order.
        store.setDefault("orderOfImports", orderOfImports.toString());
        store.setDefault("consolidateImports", true);
    }

}
