/*
 * Shows the type dialog for the active code-model project and opens the chosen type's definition.
 * With no active project, the dialog gets a null specification and the definition is built without
 * a compiler project.
 */
package com.adobe.flexide.as.core.editor;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Open Type (Ctrl+Shift+T): the classes and interfaces of the active editor's project and its SDK, matched
 * by camel-case prefix; the chosen type opens at its definition.
 */
public class OpenTypeHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IProject project = EditorUtility.getActiveCodeModelProject(true);
		SmartOpenTypeDialog dialog = SmartOpenTypeDialog.createTypesDialog(HandlerUtil.getActiveWorkbenchWindow(event).getShell(),
				project != null ? project.getSpecification() : null);
		// A cancelled dialog, or a first result that is not an IDefinition, ends the command.
		if (dialog.open() != Window.OK || !(dialog.getFirstResult() instanceof IDefinition))
			return null;
		ASDefinition definition;
		synchronized (CMFactory.getLockObject())
		{
			// The definition is wrapped under the code-model lock, with the project's compiler
			// project when there is one.
			definition = project != null ? new ASDefinition((IDefinition) dialog.getFirstResult(), project.getCompilerProject())
					: new ASDefinition((IDefinition) dialog.getFirstResult());
		}
		// Called after the lock is released.
		LookupManager.openDefinitionInEditor(definition);
		return null;
	}
}
