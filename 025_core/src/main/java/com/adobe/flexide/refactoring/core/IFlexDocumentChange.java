package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import org.eclipse.text.edits.TextEdit;

/**
 * A change of one document that a refactoring builds edit by edit, each edit from an occurrence.
 */
public interface IFlexDocumentChange
{
	/**
	 * Adds an edit to the document change.
	 * 
	 * @param edit The text edit to add
	 * @param occurence The occurrence that caused this edit to be created
	 */
	public void addEdit(TextEdit edit, IOccurrence occurence);

	/**
	 * Sets whether the document is the file of a type that moves with the change (its undo then
	 * applies to the file at its old path once it is moved back).
	 */
	public void setIsTypeChange(boolean typeChange);
}
