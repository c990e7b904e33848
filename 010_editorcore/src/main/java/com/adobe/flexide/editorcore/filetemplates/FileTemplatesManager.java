package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexide.editorcore.EditorCore;

/**
 * The settings of the new-file templates.
 */
public class FileTemplatesManager
{
	public static final String AUTO_INDENT_NEW_FILES = "autoIndentNewFiles"; //$NON-NLS-1$

	private static final FileTemplatesManager fManager = new FileTemplatesManager();

	public static FileTemplatesManager getManager()
	{
		return fManager;
	}

	/**
	 * @return true if the text of new files is indented as the editors would indent it.
	 */
	public boolean isAutoIndentNewFiles()
	{
		return EditorCore.getDefault().getPreferenceStore().getBoolean(AUTO_INDENT_NEW_FILES);
	}
}
