package com.adobe.flexide.as.core.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Open Declaration (F3): opens the definition of the name at the caret of the ActionScript editor
 * (LookupManager, ASDefinition.openInEditor). Nothing happens where the caret is on no name.
 */
public class OpenDeclarationHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		if (!(part instanceof AbstractFlexEditor))
			return null;
		AbstractFlexEditor editor = (AbstractFlexEditor) part;
		ASDefinition definition;
		synchronized (CMFactory.getLockObject())
		{
			definition = LookupManager.Instance().getDefinition(editor.getCurrentActiveDocument(), editor.getInsertionPointOffset());
		}
		if (definition != null)
			LookupManager.openDefinitionInEditor(definition);
		return null;
	}
}
