package com.adobe.flexide.refactoring.core;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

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

	/**
	 * Asks the workspace whether the files may be edited, under their validate-edit rule; each
	 * refused file becomes a fatal error of the status. Nothing is asked when there are no files.
	 */
	public static void validate(Collection<IFile> files, RefactoringStatus status, IProgressMonitor pm) throws CoreException
	{
		if (files.isEmpty())
			return;
		IFile[] array = files.toArray(new IFile[files.size()]);
		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().validateEditRule(array);
		RefactoringFileValidator validator = new RefactoringFileValidator(array);
		ResourcesPlugin.getWorkspace().run(validator, rule, IWorkspace.AVOID_UPDATE, pm);
		if (!validator.result.isOK())
		{
			if (validator.result instanceof MultiStatus)
			{
				for (IStatus child : ((MultiStatus) validator.result).getChildren())
					status.addFatalError(child.getMessage());
			}
			else
				status.addFatalError(validator.result.getMessage());
		}
	}
}
