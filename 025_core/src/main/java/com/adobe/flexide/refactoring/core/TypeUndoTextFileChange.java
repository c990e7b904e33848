package com.adobe.flexide.refactoring.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ContentStamp;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.UndoTextFileChange;
import org.eclipse.text.edits.UndoEdit;

/**
 * Undo of the text change of a file that was moved with its type (a renamed class's file). The
 * undo of the move puts the file back first; being a new resource there, it has a new
 * modification stamp, and it is not there yet when the undo is validated, so this undo does not
 * check the file. Its own undo (the redo) is of the same kind.
 */
public class TypeUndoTextFileChange extends UndoTextFileChange
{
	private final IFile fFile;

	public TypeUndoTextFileChange(String name, IFile file, UndoEdit undo, ContentStamp stamp, int saveMode)
	{
		super(name, file, undo, stamp, saveMode);
		fFile = file;
	}

	protected Change createUndoChange(UndoEdit edit, ContentStamp stampToRestore) throws CoreException
	{
		return new TypeUndoTextFileChange(getName(), fFile, edit, stampToRestore, getSaveMode());
	}

	/**
	 * Always valid: when it is checked (with the rest of the undo, before any of it runs), the file
	 * is still at its new path; the undo of the move brings it back before this runs.
	 */
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException
	{
		return new RefactoringStatus();
	}
}
