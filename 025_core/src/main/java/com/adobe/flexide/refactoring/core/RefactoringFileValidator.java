package com.adobe.flexide.refactoring.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Asks the workspace whether the files a refactoring edits may be edited (validateEdit: checks
 * them out of a team repository, or refuses read-only files). Run it through IWorkspace.run with
 * the validate-edit rule of the files; the answer is in {@link #result}.
 */
public class RefactoringFileValidator implements IWorkspaceRunnable
{
	private final IFile[] fFiles;

	/**
	 * The workspace's answer: OK, or a status (a MultiStatus for several files) per refused file.
	 */
	public IStatus result = Status.OK_STATUS;

	public RefactoringFileValidator(IFile[] files)
	{
		fFiles = files;
	}

	public void run(IProgressMonitor monitor) throws CoreException
	{
		if (fFiles.length > 0)
			result = ResourcesPlugin.getWorkspace().validateEdit(fFiles, null); // no UI context: no prompt
	}
}
