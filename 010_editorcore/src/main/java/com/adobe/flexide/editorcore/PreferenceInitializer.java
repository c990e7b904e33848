package com.adobe.flexide.editorcore;

import com.adobe.flexide.editorcore.filetemplates.FileTemplatesManager;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The defaults of the editor preferences that the editors read from EditorCore's store.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
	@Override
	public void initializeDefaultPreferences()
	{
		IPreferenceStore store = EditorCore.getDefault().getPreferenceStore();
		store.setDefault("autoInsertCloseBraces", true); //$NON-NLS-1$
		store.setDefault("autoIndentNewLines", true); //$NON-NLS-1$
		store.setDefault("autoIndentBraces", true); //$NON-NLS-1$
		store.setDefault("indentOnPaste", true); //$NON-NLS-1$
		store.setDefault("highlightBraces", true); //$NON-NLS-1$
		store.setDefault("reportProblemsOnType", true); //$NON-NLS-1$
		store.setDefault("customTriggers", false); //$NON-NLS-1$
		store.setDefault("autoChars", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
