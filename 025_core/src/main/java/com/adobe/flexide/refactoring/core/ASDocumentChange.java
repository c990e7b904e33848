package com.adobe.flexide.refactoring.core;

import org.eclipse.core.resources.IFile;

/**
 * Document change for ActionScript and MXML files: each edit group is labelled by the kind of
 * occurrence behind it, as a CSS document change labels them.
 */
public class ASDocumentChange extends CSSDocumentChange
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
}
