package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ContentStamp;
import org.eclipse.ltk.core.refactoring.TextEditBasedChangeGroup;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.TextEditGroup;
import org.eclipse.text.edits.UndoEdit;

/**
 * Text file change whose edits all hang under one MultiTextEdit root, with each edit mapped back
 * to the occurrence that produced it.
 */
public class FlexDocumentChange extends TextFileChange implements Comparable<FlexDocumentChange> {

	/**
	 * True if the change being represented is a type change, false otherwise.
	 */
	protected boolean fTypeChange = false;
	
	/**
	 * A mapping between text edits and the occurences that created them
	 */
	protected HashMap<TextEdit, IOccurrence> fEditMap;
	
	/**
	 * Constructs a new Flex document change.
	 * 
	 * @param name
	 *            the name of this element (to be used for display purposes)
	 * @param file
	 *            the file this text file change works on
	 */
	public FlexDocumentChange(String name, IFile file) {
		super(name, file);

		// Set up the edit hierarchy
		MultiTextEdit rootEdit = new MultiTextEdit();
		// The root must be set here because addEdit adds every edit as a child of getEdit().
		setEdit(rootEdit);

		fEditMap = new HashMap<TextEdit, IOccurrence>();
	}

	/**
	 * Constructs a new Flex document change.
	 * 
	 * @param name
	 *            the name of this element (to be used for display purposes)
	 * @param file
	 *            the file this text file change works on
	 * @param typeChange
	 *            true if this change involves a type change, false otherwise.
	 */
	public FlexDocumentChange(String name, IFile file, boolean typeChange) {
		this(name, file);

		fTypeChange = typeChange;
	}

	/**
	 * Sets a flag indicating whether or not this change involves a type change
	 * operation or not. This flag will be used when dealing with undo/redo
	 * operations.
	 * 
	 * @param typeChange
	 *            a flag indicating whether or not this change involves a type
	 *            change operation; <code>true</code> to denote a type change,
	 *            <code>false</code> otherwise.
	 */
	public void setIsTypeChange(boolean typeChange) {
		fTypeChange = typeChange;
	}

	/**
	 * Factory method for creating undo changes.
	 * 
	 * @param undo
	 *            the undo edit object
	 * @param stampToRestore
	 *            the content stamp to restore
	 * @return the undo change object
	 */
	protected Change createUndoChange(UndoEdit undo, ContentStamp stampToRestore) {
		// Type changes get a TypeUndoTextFileChange as their undo; all others use the default undo
		// change.
		if (fTypeChange) {
			return new TypeUndoTextFileChange(getName(), getFile(), undo,
					stampToRestore, getSaveMode());
		} else {
			return super.createUndoChange(undo, stampToRestore);
		}
	}

	/**
	 * Returns the original occurence that created the provided edit.
	 * 
	 * @param edit The text edit to look up
	 * @return The original occurence that caused the provided edit to be created
	 */
	public IOccurrence getOccurenceForEdit(TextEdit edit) {
		// Returns null for edits that were not added through addEdit.
		return fEditMap.get(edit);
	}
	
	/**
	 * Adds an edit to the current Flex document.
	 * 
	 * @param title A label to assign to this edit group
	 * @param edit The text edit to add
	 * @param occurence The occurrence that caused this edit to be created
	 */
	protected void addEdit(String title, TextEdit edit, IOccurrence occurence) {
		// Each edit gets its own group, so it appears as a separate entry in the change preview.
		final TextEditGroup group = new TextEditGroup(title);
	    final TextEditChangeGroup change = new TextEditChangeGroup(this, group);
	    group.addTextEdit(edit);
		this.addTextEditChangeGroup(change);
		// Children of a MultiTextEdit must not overlap; an overlapping edit makes addChild throw.
		getEdit().addChild(edit);
		
		// Adding the same edit instance again replaces its recorded occurrence.
		fEditMap.put(edit, occurence);
	}

	/**
	 * Returns the preview content, or an empty string if generating the
	 * preview fails an assertion.
	 */
	public String getPreviewContent(TextEditBasedChangeGroup[] changeGroups, IRegion changeRegion, boolean expandRegionToFullLine, int contextLines, IProgressMonitor pm) throws CoreException {
		try {
			return super.getPreviewContent(changeGroups, changeRegion, expandRegionToFullLine, contextLines, pm);			
		} catch (AssertionFailedException e) {			
			return ""; //$NON-NLS-1$
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(FlexDocumentChange o) {
		String fileName = getFile().getName();
		String otherFileName = o.getFile().getName();

		// Orders by file name only, ignoring case, so same-named files in different folders
		// compare equal.
		return fileName.compareToIgnoreCase(otherFileName);
	}
}
