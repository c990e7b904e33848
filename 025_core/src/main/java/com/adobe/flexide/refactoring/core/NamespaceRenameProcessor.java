/*
 * Renames ActionScript namespace definitions, choosing the search scope from the namespace's
 * classification and visibility. checkFinalConditions works out the source file path under the
 * code model lock. For a definition from a SWC it uses the attached source. For a package-level
 * namespace declared in source it prepares a MoveTypeChange that renames the file to the new name.
 * It then fails if a file already exists at that destination. checkFinalConditions must run before
 * either createChange. The per-occurrence createChange marks edits in the moved file as type
 * changes, and the overall createChange appends the file move to the composite change.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class NamespaceRenameProcessor extends ASRenameProcessor
{
	/**
	 * Set only by checkFinalConditions for package-member namespaces in source; while null, both
	 * createChange methods skip the move.
	 */
	private MoveTypeChange fMoveChange;

	@Override
	public String getProcessorName()
	{
		return "Rename namespace"; //$NON-NLS-1$
	}
	
	@Override
	protected boolean isPackageLevelDefinition()
	{
		IDefinition definition = getDefinition();
		if (definition instanceof INamespaceDefinition)
		{
			INamespaceDefinition.NamespaceClassification nc = ((INamespaceDefinition)definition).getNamespaceClassification();
			// Only namespaces declared directly in a package count as package level.
			if (nc == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
				return true;
		}
		
		return false;
	}
	
	@Override
	protected SearchScope determineScope(IDefinition definition)
	{
		if (definition instanceof INamespaceDefinition)
		{
			INamespaceDefinition.NamespaceClassification namespaceClassification = 
				((INamespaceDefinition)definition).getNamespaceClassification();
				
			if (namespaceClassification == INamespaceDefinition.NamespaceClassification.CLASS_MEMBER)
			{
				// Private or internal class members are searched in their own file only, unless
				// that file has includes, in which case the whole workspace is searched.
				if (definition.isPrivate() || definition.isInternal())
				{
					IASNode canScope = definition.getNode().getAncestorOfType(IFileNode.class);

					if (canScope instanceof IFileNode && ((IFileNode)canScope).hasIncludes())
						return SearchScope.createWorkspaceScope(getFilePath());
					
					return SearchScope.createFileScope(getFilePath());
				}

				return SearchScope.createWorkspaceScope(getFilePath());
			}
			else if (namespaceClassification == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
						return SearchScope.createWorkspaceScope(getFilePath());
		
			else if (namespaceClassification == INamespaceDefinition.NamespaceClassification.LOCAL)
						return SearchScope.createFileScope(getFilePath());
	
			else if (namespaceClassification == INamespaceDefinition.NamespaceClassification.FILE_MEMBER)
						return SearchScope.createWorkspaceScope(getFilePath());
		}
				
		// Non-namespace definitions and any other classification fall back to the workspace.
		return SearchScope.createWorkspaceScope(getFilePath());
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException
	{
		RefactoringStatus status = super.checkFinalConditions(pm, context);
		
		// we may need to update the file path if the definition is from a swc
		// otherwise come up with the appropriate destination for the type

		// FlexBuilder CodeModel support is still not thread-safe!
		synchronized(CMFactory.getLockObject())
		{
			IDefinition mainDefinition = getDefinition();
			String path = mainDefinition.getContainingFilePath();
			
			// For a SWC definition the path is swapped for its attached source file, found through
			// the compiler project of the file being refactored.
			if (CodeModelSupport.isDefinitionFromSWC(mainDefinition))
			{
				ICompilerProject project = CMFactory.getManager().getCompilerProjectForFile(getFilePath());
				path = mainDefinition.getContainingSourceFilePath(project);
				
				if (path == null)
				{
					// A fresh status carrying only this error replaces whatever the super check
					// returned.
					status = new RefactoringStatus();
					
					status.addError(Messages.getString("ASRenameProcessor.SwcNoSourceDefinition")); //$NON-NLS-1$
					return status;
				}
			}
			
			if (CodeModelSupport.isDefinitionFromSource(mainDefinition))
			{
				IASNode node = ((IDefinition)mainDefinition).getNode();
				IASNode fileNode = node.getAncestorOfType(IFileNode.class);
				if (fileNode instanceof IFileNode)
				{
					// The absolute path is mapped back to a workspace resource; without one, no
					// file move can be built and the refactoring is stopped.
					IResource typeFile = CMFactory.getResourceFromAbsolutePath(path);
					if (typeFile == null)
					{
						status.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError")); //$NON-NLS-1$
						return status;
					}
					
					// Only package-member namespaces get a file move; fName is the new name and
					// becomes the new file name.
					if (((INamespaceDefinition)mainDefinition).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
					{
						fMoveChange = new MoveTypeChange(mainDefinition, typeFile.getFullPath(), fName);
					}
				}
			}
		}
		
		// look for potential namespace match in destination folder
		// we can't be 100% thread safe with project Ids etc. therefore the path
		// was converted properly in the code above before we leave in a NON thread
		// safe way
		if (fMoveChange != null)
		{
			// check for file already exists
			IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(fMoveChange.getDestinationPath());
			// This runs outside the lock and uses only the workspace path worked out inside it; an
			// existing file at the destination is a fatal error, shown with that file's path.
			if (res != null && res.exists())
			{
				status.addFatalError(MessageFormat.format(Messages.getString("TypeRenameProcessor.TypeExists"), //$NON-NLS-1$
															res.getFullPath().toOSString()));
				return status;
			}
		}
		
		return status;
	}
	
	@Override
	protected IFlexDocumentChange createChange(IOccurrence reference, IFile file)
	{
		IFlexDocumentChange underMouseChange = super.createChange(reference, file);
		// Only edits that fall in the file being moved are flagged as type changes.
		if (changeWillMoveType() == true)
			underMouseChange.setIsTypeChange(file.getFullPath().equals(fMoveChange.getSourcePath()));
		
		return underMouseChange;
	}
	
	private boolean changeWillMoveType()
	{
		// A move counts only when the destination differs from the source; renaming to the same
		// name gives the same path, so no move is added.
		if ((fMoveChange != null) && !fMoveChange.getSourcePath().equals(fMoveChange.getDestinationPath()))
			return true;
		
		return false;
	}
	
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		Change change = super.createChange(pm);

		// The move is added last, after the text edits, and only when super returns a composite
		// change.
		if (change instanceof CompositeChange && changeWillMoveType() == true)
			((CompositeChange)change).add(fMoveChange);

		return change;
	}
}
