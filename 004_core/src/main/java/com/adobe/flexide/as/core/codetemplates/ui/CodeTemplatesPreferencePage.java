/*
 * Shows a workbench preference page holding only a message label and an empty composite, with the
 * Restore Defaults and Apply buttons turned off.
 */
package com.adobe.flexide.as.core.codetemplates.ui;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CodeTemplatesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	@Override
	protected Control createContents(Composite parent)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setText(CodeTemplatesMessages.getString("CodeTemplatePreferencePage_main_page_message")); //$NON-NLS-1$
		// The empty composite is the page's returned control, while the label is added directly to
		// the parent beside it.
		Composite control = new Composite(parent, SWT.NONE);
		return control;
	}

	public void init(IWorkbench workbench)
	{
		noDefaultAndApplyButton();
	}
}
