package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.TextEdit;

/**
 * Document change for ActionScript and MXML files that labels each edit group by the kind of
 * occurrence behind it.
 */
public class ASDocumentChange extends FlexDocumentChange implements IFlexDocumentChange
{
	/**
	 * Constructs a new ActionScript document change.
	 * 
	 * @param name
	 *            the name of this element (to be used for display purposes)
	 * @param file
	 *            the file this text file change works on
	 */
	public ASDocumentChange(String name, IFile file)
	{
		super(name, file);
	}

	/**
	 * Adds an edit to the current document: a reference found through the code model is labelled
	 * as such, a textual match by how likely it is to be one.
	 * 
	 * @param edit The text edit to add
	 * @param occurence The occurrence that caused this edit to be created
	 */
	public void addEdit(TextEdit edit, IOccurrence occurence)
	{
		String title = null;

		if (occurence instanceof IDefinitionOccurrence)
			title = Messages.getString("ASDocumentChange.UpdateRef"); //$NON-NLS-1$
		else if (occurence instanceof ITextualOccurrence)
		{
			if (occurence.getMatchPotential() > 0.5)
				title = Messages.getString("ASDocumentChange.UpdateTextMatch"); //$NON-NLS-1$
			else
				title = Messages.getString("ASDocumentChange.UnverifiableTextChange"); //$NON-NLS-1$
		}

		super.addEdit(title, edit, occurence);
	}
}
