package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Change that edits a library project's included class list. In forward form it applies the
 * recorded renames, additions and removals; in undo form it restores a fixed list.
 */
public class LibraryProjectIncludedClassChange extends Change implements Comparable<LibraryProjectIncludedClassChange> {

	private IFlexLibraryProject fProject;

	private HashMap<String, String> fOldToNewClassMap;
	
	private HashSet<String> fClassesToAdd;
	
	private HashSet<String> fClassesToDelete;
	
	// Class list when this change object was used for an undo operation 
	private String[] fIncludeClasses;

	/**
	 * Creates a library project including change object.
	 * 
	 * @param project The project being changed
	 */
	public LibraryProjectIncludedClassChange(IFlexLibraryProject project) {
		super();

		fProject = project;
		fOldToNewClassMap = new HashMap<String, String>();
		fClassesToAdd = new HashSet<String>();
		fClassesToDelete = new HashSet<String>();
	}

	/**
	 * Creates a library project including change object for undo operations
	 * 
	 * @param project The project being changed
	 * @param includeClasses A list of classes that should be included in the project when this change is performed. 
	 */
	private LibraryProjectIncludedClassChange(IFlexLibraryProject project, String[] includeClasses) {
		super();
		
		fProject = project;
		fIncludeClasses = includeClasses;
	}

	/**
	 * Adds a new include class change (essentially a class rename).
	 * 
	 * @param oldType The fully qualified name of the old class
	 * @param newType The fully qualified name of the new class
	 */
	public void addChange(String oldType, String newType) {
		fOldToNewClassMap.put(oldType, newType);
	}

	/**
	 * Adds a new class to the project.
	 * 
	 * @param newType The fully qualified name of the class to add
	 */
	public void addClassToAdd(String newType) {
		fClassesToAdd.add(newType);
	}
	
	/**
	 * Removes a class from the project.
	 * 
	 * @param type The fully qualified name of the class to remove
	 */
	public void addClassToDelete(String type) {
		fClassesToDelete.add(type);
	}

	/**
	 * Returns the modified element for this change.
	 * 
	 * @return The project being changed
	 */
	public Object getModifiedElement() {
		return fProject;
	}

	/**
	 * Returns a name for this change.
	 * 
	 * @return The name of the change
	 */
	public String getName() {
		return MessageFormat.format(Messages.getString("LibraryUpdater.info"),  //$NON-NLS-1$
				fProject.getProject().getName()); 
	}

	/**
	 * Called prior to the initiation of a validation operation.
	 */
	public void initializeValidationData(IProgressMonitor pm) {
		// don't care
	}

	/**
	 * Called to do validation prior to performing this change.
	 * 
	 * @param monitor The progress monitor to use
	 * @return A <code>RefactoringStatus</code> containing the result
	 */
	public RefactoringStatus isValid(IProgressMonitor monitor)
			throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	/**
	 * Called to perform the change and return an undo change object. The undo
	 * change object is a library project including change operation with the
	 * exact old class list.
	 * 
	 * @param pm The progress monitor to use
	 * @return A change object that can be used to undo this operation
	 */
	public Change perform(IProgressMonitor pm) throws CoreException {
		// Get the project settings, using a clone.
		IMutableFlexLibraryProjectSettings projSettings = fProject
				.getFlexLibraryProjectSettingsClone();

		// -1 marks the total work as unknown.
		pm.beginTask(getName(), -1);

		// Get the current include classes from the project
		String[] origList = projSettings.getIncludeClasses();
		// A LinkedHashSet keeps the original order and drops duplicates, e.g. renaming a.A to b.B
		// when b.B is already listed leaves one b.B.
		LinkedHashSet<String> newList = new LinkedHashSet<String>();
		boolean changed = false;

		// A null fIncludeClasses marks the forward form; the undo form holds the list to restore.
		if (fIncludeClasses == null) {
			// Go through the current class list and add and update classes if
			// necessary
			for (String curClass : origList) {
				
				// If also in the delete class list, then it is left out
				if (fClassesToDelete.contains(curClass)) {
					changed = true;
				} else if (fOldToNewClassMap.containsKey(curClass)) {
					newList.add(fOldToNewClassMap.get(curClass));
					changed = true;
				} else {
					// Nothing special, just add to the list
					newList.add(curClass);
				}
			}
			// Added classes go after existing ones. One already in the list is not duplicated but
			// still counts as a change.
			for (String newClass : fClassesToAdd) {
				newList.add(newClass);
				changed = true;
			}
		} else {
			for (String curClass : fIncludeClasses) {
				newList.add(curClass);
			}
			// The undo form always writes its list back.
			changed = true;
		}

		// Settings are only written back when the list changed; otherwise the clone is simply
		// discarded.
		if (changed) {
			// Update project settings with modified list of classes
			projSettings.setIncludeClasses(newList.toArray(new String[0]));

			// Fire off update to project.
			fProject.setProjectDescription(projSettings, pm);
		}
		
		// The undo holds the list as it was before this change and is returned even when nothing
		// changed.
		return new LibraryProjectIncludedClassChange(fProject, origList);
	}

	/**
	 * Orders by project name, ignoring case.
	 */
	public int compareTo(LibraryProjectIncludedClassChange o) {
		return fProject.getProject().getName().compareToIgnoreCase(o.fProject.getProject().getName());
	}

}
