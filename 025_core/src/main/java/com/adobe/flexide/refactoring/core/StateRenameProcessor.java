/*
 * Renames MXML states. State definitions are searched across the workspace and other definitions
 * within the current file. checkFinalConditions adds a fatal error when the file already declares
 * a state with the new name.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class StateRenameProcessor extends ASRenameProcessor
{
	@Override
	public String getProcessorName()
	{
		return Messages.getString("StateRenameProcessor.RenameState"); //$NON-NLS-1$
	}
	
	@Override
	protected SearchScope determineScope(IDefinition definition)
	{
		if (definition instanceof IStateDefinitionBase)
			return SearchScope.createWorkspaceScope(getFilePath());
		
		// Any definition that is not a state is searched only within the current file.
		return SearchScope.createFileScope(getFilePath());
	}
	
	// fails when a state with the new name already exists in the file
	
	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException
	{
		RefactoringStatus status = super.checkFinalConditions(pm, context);
		
		// FlexBuilder CodeModel support is still not thread-safe!
		synchronized(CMFactory.getLockObject())
		{
			IDefinition mainDefinition = getDefinition();
			if (mainDefinition instanceof IStateDefinitionBase)
			{
				// Inside the lock, the file's states are read from its location on disk and looked
				// up by the new name, fName.
				MXML4ClassBridge gridCM = new MXML4ClassBridge(fFile.getLocation());
				IStateDefinitionBase newState = gridCM.getStateByName(fName);
				if (newState != null)
				{
					// Returns at once with the clash error added to the super check's status.
					status.addFatalError(Messages.getString("StateRenameProcessor.StateExists")); //$NON-NLS-1$
					return status;
				}
			}
		}
		
		return status;
	}
}
