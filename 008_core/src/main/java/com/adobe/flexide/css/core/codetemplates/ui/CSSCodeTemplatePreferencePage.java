/*
 * Code-template preference page for the CSS editor. The constructor points the shared base page at
 * the CSS editor core's preference store, template store and code-template context registry.
 * createContents tags the parent composite with a help context before the base class builds the
 * controls.
 */
package com.adobe.flexide.css.core.codetemplates.ui;

import com.adobe.flexide.as.core.codetemplates.ui.BaseCodeTemplatePreferencePage;
import com.adobe.flexide.css.core.CSSEditorCore;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class CSSCodeTemplatePreferencePage extends
		BaseCodeTemplatePreferencePage
{

	public CSSCodeTemplatePreferencePage()
	{
		super();
		
		setPreferenceStore( CSSEditorCore.getDefault().getPreferenceStore() );
		setTemplateStore( CSSEditorCore.getDefault().getTemplateStore() );
		setContextTypeRegistry( CSSEditorCore.getDefault().getCodeTemplatesContextTypeRegistry() );
	}

	@Override
	protected Control createContents(Composite ancestor)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.adobe.flexbuilder.help.CodeTemplates"); //$NON-NLS-1$
	    
		return super.createContents(ancestor);
	}

}
