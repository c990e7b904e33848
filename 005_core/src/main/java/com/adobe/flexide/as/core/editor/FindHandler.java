/*
 * Resolves the definition under the editor's caret and starts a project-wide search for its
 * declarations or references. One handler serves both commands and picks the query from the
 * command id. The lookup runs under the code-model lock, and the query is started after the lock
 * is released.
 */
package com.adobe.flexide.as.core.editor;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.as.core.search.AbstractSearchQuery;
import com.adobe.flexide.as.core.search.FindAllDeclarationsQuery;
import com.adobe.flexide.as.core.search.FindAllReferencesQuery;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Find References (Ctrl+Shift+G) and Find Declarations (Ctrl+G): searches the project of the
 * ActionScript editor's file for the definition at the caret and shows the matches in the Search
 * view. Nothing happens where the caret is on no name.
 */
public class FindHandler extends AbstractHandler
{
	/**
	 * The command id that selects the declarations query; any other id gets the references query.
	 */
	private static final String FIND_DECLARATIONS = "com.adobe.flexide.as.core.findDeclarations"; //$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		if (!(part instanceof AbstractFlexEditor))
			return null;
		AbstractFlexEditor editor = (AbstractFlexEditor) part;
		IFlexDocument document = editor.getCurrentActiveDocument();
		if (!(document instanceof IASModel))
			return null;
		AbstractSearchQuery query;
		// Link lookup, resolution and project lookup all use the code model, so they share one
		// hold of its lock.
		synchronized (CMFactory.getLockObject())
		{
			IDefinitionLink link = LookupManager.Instance().getDefinitionLink((IASModel) document, editor.getInsertionPointOffset());
			IDefinition definition = link == null ? null : link.resolveLink();
			IProject project = CMFactory.getManager().getProjectForDocument(document);
			// An unresolved link or a document outside any project ends the command without a
			// search.
			if (definition == null || project == null)
				return null;
			// The scope is built from the document's location.
			SearchScope scope = SearchScope.createWorkspaceScope(document.getLocation());
			if (FIND_DECLARATIONS.equals(event.getCommand().getId()))
				query = new FindAllDeclarationsQuery(definition, project, scope);
			else
				query = new FindAllReferencesQuery(definition, project, scope);
		}
		// Runs outside the lock, so the search does not hold it while the job is being started.
		NewSearchUI.runQueryInBackground(query);
		return null;
	}
}
