package com.adobe.flexide.as.core.editor;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.ui.IActionScriptUIConstants;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Organize Imports (Ctrl+Shift+O): removes the unused imports of the ActionScript editor's document,
 * adds the missing ones and sorts them (IASModel.organizeImports). The document orders and groups
 * them by the preferences orderOfImports and numberOfImports; scattered imports are gathered when
 * consolidateImports is on.
 */
public class OrganizeImportsHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		if (!(part instanceof AbstractFlexEditor))
			return null;
		IFlexDocument document = ((AbstractFlexEditor) part).getCurrentActiveDocument();
		if (document instanceof IASModel)
		{
			boolean consolidate = ASCorePlugin.getDefault().getPreferenceStore().getBoolean(IActionScriptUIConstants.PREF_CONSOLIDATE_IMPORTS);
			((IASModel) document).organizeImports(true, true, consolidate);
		}
		return null;
	}
}
