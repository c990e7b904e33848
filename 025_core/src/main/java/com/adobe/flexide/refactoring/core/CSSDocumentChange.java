package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.TextEdit;

/**
 * Document change for CSS files that labels each edit group by the kind of occurrence behind it.
 */
public class CSSDocumentChange extends FlexDocumentChange implements
		IFlexDocumentChange {

	/**
	 * Constructs a new Flex document change.
	 * 
	 * @param name
	 *            the name of this element (to be used for display purposes)
	 * @param file
	 *            the file this text file change works on
	 */
	public CSSDocumentChange(String name, IFile file) {
		super(name, file);
	}

	/**
	 * Adds an edit to the current Flex document.
	 * 
	 * @param edit The text edit to add
	 * @param occurence The occurrence that caused this edit to be created
	 */
	public void addEdit(TextEdit edit, IOccurrence occurence) {
		String title = null;

		if (occurence instanceof IDefinitionOccurrence) {
			title = Messages.getString("ASDocumentChange.UpdateRef");
		} else if (occurence instanceof ITextualOccurrence) {
			// Textual matches above 0.5 potential are labelled as text matches, and those at 0.5
			// or below as unverifiable; other occurrence kinds leave the title null.
			if (occurence.getMatchPotential() > 0.5)
				title = Messages.getString("ASDocumentChange.UpdateTextMatch");
			else
				title = Messages
						.getString("ASDocumentChange.UnverifiableTextChange");
		}

		super.addEdit(title, edit, occurence);
	}

}
