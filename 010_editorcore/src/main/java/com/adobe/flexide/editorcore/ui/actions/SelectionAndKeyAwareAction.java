package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyListener;

/**
 * An editor action that hears of the editor's selection and of the keys typed in its text.
 */
public abstract class SelectionAndKeyAwareAction extends SelectionAwareAction implements KeyListener
{
	@Override
	public void install(AbstractFlexEditor editor)
	{
		super.install(editor);
		editor.getStyledText().addKeyListener(this);
	}

	@Override
	public void uninstall()
	{
		if (fEditor != null)
		{
			StyledText text = fEditor.getStyledText();
			if (text != null && !text.isDisposed())
			{
				text.removeKeyListener(this);
			}
		}
		super.uninstall();
	}
}
