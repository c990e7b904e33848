package com.adobe.flexide.editorcore.ui.controls;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose children follow it when it is enabled or disabled.
 */
public class EnablingComposite extends Composite
{
	public EnablingComposite(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (Control child : getChildren())
		{
			child.setEnabled(enabled);
		}
	}
}
