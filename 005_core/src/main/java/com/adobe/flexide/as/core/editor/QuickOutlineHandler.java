package com.adobe.flexide.as.core.editor;

import com.adobe.flexide.as.core.ui.outliner.QuickActionScriptOutlineDialog;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Quick Outline (Ctrl+O): the outline of the ActionScript editor's document in a popup; the member
 * chosen there is selected in the editor.
 */
public class QuickOutlineHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		if (part instanceof AbstractFlexEditor)
			new QuickActionScriptOutlineDialog(part.getSite().getShell(), (AbstractFlexEditor) part).open();
		return null;
	}
}
