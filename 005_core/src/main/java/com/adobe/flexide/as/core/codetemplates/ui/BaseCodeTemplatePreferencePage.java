package com.adobe.flexide.as.core.codetemplates.ui;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * Preference page listing the code templates of a template store: the user adds, edits, removes,
 * enables, imports and exports templates, and previews them. This page shows the ActionScript code
 * templates of the ActionScript plug-in; pages for other languages set their own stores after
 * calling this constructor.
 */
public class BaseCodeTemplatePreferencePage extends TemplatePreferencePage
{
	public BaseCodeTemplatePreferencePage()
	{
		super();
		setPreferenceStore(ASCorePlugin.getDefault().getPreferenceStore());
		setTemplateStore(ASCorePlugin.getDefault().getTemplateStore());
		setContextTypeRegistry(ASCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry());
	}

	/**
	 * Code templates are indented when they are inserted, so the page offers no formatter setting.
	 */
	protected boolean isShowFormatterSetting()
	{
		return false;
	}
}
