/*
 * Moves one workspace file from a source path to a destination path as a refactoring change. It
 * describes the move for the preview and returns its own reverse as the undo change. perform runs
 * the move inside a WorkspaceModifyOperation guarded by the workspace move rule. A successful move
 * yields a new MoveFileChange from the destination back to the old full path. compareTo orders
 * changes by source path text, ignoring case.
 */
package com.adobe.flexide.refactoring.core;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Change to move a file from a source location to a destination location.
 */
public class MoveFileChange extends Change implements Comparable<MoveFileChange>
{
	/**
	 * Full workspace paths; fDest is protected so a subclass can fill it in after calling this
	 * constructor with null.
	 */
	protected IPath fSrc;
    protected IPath fDest;
    
    public MoveFileChange(IPath src, IPath destination)
    {    	
    	fSrc = src;
    	fDest = destination;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.Change#getModifiedElement()
	 */
	public Object getModifiedElement()
	{
		return fSrc;
	}
	
	public IPath getSourcePath()
	{
		return fSrc;
	}
	
	public IPath getDestinationPath()
	{
		return fDest;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.Change#getName()
	 */
	public String getName() 
	{
		// moving type x;y;z from /src/foo/test/AnyClass.as to /src/foo/test/BazClass.as

		String srcBasename = fSrc.lastSegment(); // "AnyClass.as"
		String destBasename = fDest.lastSegment(); // "BazClass.as"
		String srcDir = fSrc.removeLastSegments(1).toOSString();  // "/src/foo/test"
		// Same base names mean a folder move, so the destination folder is shown; different base
		// names mean a rename, so the whole destination path is shown. Example: "/src/a/X.as" to
		// "/src/b/X.as" shows "/src/b"; "/src/a/X.as" to "/src/a/Y.as" shows "/src/a/Y.as".
		String destDir = srcBasename.equals(destBasename) == true ? fDest.removeLastSegments(1).toOSString() : fDest.toOSString();  // "/src/foo/test"
		
		return MessageFormat.format(Messages.getString("MoveFileChange.Name"), srcBasename, srcDir, destDir); 	 //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.Change#initializeValidationData(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void initializeValidationData(IProgressMonitor pm) 
	{
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.Change#isValid(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException 
	{
		// Always an empty status here; subclasses merge their own errors into it.
		RefactoringStatus rs = new RefactoringStatus();
		
		return rs;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.Change#perform(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Change perform(IProgressMonitor pm) throws CoreException 
	{
		final IResource resource = ResourcesPlugin.getWorkspace().getRoot().getFile(fSrc);

		if (resource instanceof IFile)
		{
			// set up the undo operation
			
			IPath location = resource.getFullPath();
			
			// The rule covers both source and destination, so other workspace jobs cannot touch
			// either file while the move runs.
			ISchedulingRule moveRule = ResourcesPlugin.getWorkspace().getRuleFactory().moveRule(resource, 
					ResourcesPlugin.getWorkspace().getRoot().getFile(fDest)); 
			
			WorkspaceModifyOperation op = new WorkspaceModifyOperation(moveRule)
			{
				protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
						InterruptedException 
				{
					((IFile)resource).move(fDest, true, true, monitor);
				}
			};
			
			try 
			{
				op.run(pm);
			} 
			catch (InvocationTargetException e1)
			{
				// A failed move is logged and thrown, so the refactoring stops and undoes its edits.
				// A cancelled move returns null without logging.
				Activator.log(e1.getLocalizedMessage(), e1);
				// Any other wrapped cause is logged but ends with a null result, so no undo change
				// is produced.
				if (e1.getTargetException() instanceof CoreException)
					throw (CoreException) e1.getTargetException();
				return null;
			} catch (InterruptedException e1) 
			{
				return null;
			}

			// The source full path was read before the move, so the returned change moves the file
			// from fDest back to where it started.
			return new MoveFileChange(fDest, location);
		}

		return null;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(T)
	 */
	public int compareTo(MoveFileChange o)
	{
		// Case-insensitive text order, so "/src/a.as" sorts before "/src/B.as".
		return fSrc.toOSString().compareToIgnoreCase(o.fSrc.toOSString());
	}

}
