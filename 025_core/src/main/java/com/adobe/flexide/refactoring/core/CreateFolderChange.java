package com.adobe.flexide.refactoring.core;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;
import org.eclipse.ui.ide.undo.CreateFolderOperation;

/**
 * Change that creates a workspace folder at a full path; instances sort by that path, ignoring
 * case.
 */
public class CreateFolderChange extends ResourceChange implements Comparable<CreateFolderChange>{
	private IPath fNewFolderPath;
	
	CreateFolderChange(IPath path ) {
		super();
		fNewFolderPath = path;
	}
	
	protected IResource getModifiedResource() {
		return null;
	}

	public String getName() {
		return "Create folder " + fNewFolderPath.toOSString(); //$NON-NLS-1$
	}

	public Change perform(IProgressMonitor pm) throws CoreException {
		pm.beginTask(Messages.getString("CreateFolderChange.Creating") + fNewFolderPath.toOSString(),1); //$NON-NLS-1$
		
		// Create the folder
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFolder newFolder = root.getFolder(fNewFolderPath);
		
		// Create parent directories
		try {
			// The operation also creates missing parent folders. A failure is logged and thrown,
			// so no delete undo is returned for a folder that was not created.
			CreateFolderOperation op = new CreateFolderOperation(newFolder, null, Messages.getString("CreateFolderChange.CreatingFolder")); //$NON-NLS-1$
			op.execute(pm, null);
		} catch (ExecutionException e) {
			Activator.log(e.getLocalizedMessage(), e);
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, e.getLocalizedMessage(), e));
		}
		
		// We're going to undo the creatfolder operation above by deleting the folder we created.
		return (new DeleteResourceChange(fNewFolderPath, false));

	}
	
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		RefactoringStatus result = new RefactoringStatus();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFolder folder = root.getFolder(fNewFolderPath);

		// Check if the folder already exists
		if (folder.exists()) {
			String error = Messages.getString("CreateFolderChange.FolderAlreadyExists"); //$NON-NLS-1$
			error += folder.getFullPath();
			result.addFatalError(error);
		}

		return result;
	}
	
	public int compareTo(CreateFolderChange o)  {
		String otherName = o.fNewFolderPath.toOSString();
		String myName = fNewFolderPath.toOSString();
		
		// Case-insensitive comparison of OS-form paths, so paths differing only in case compare
		// equal.
		return myName.compareToIgnoreCase(otherName);
	}

}
