package com.adobe.flexide.editorcore.extensions;

import org.eclipse.jface.text.ITextHover;

/**
 * Makes a text hover that an editor adds to its own hovers for the content types the factory names.
 */
public interface ITextHoverFactory
{
	/**
	 * @return a new hover.
	 */
	ITextHover create();

	/**
	 * @return the partition content types the hover is shown in.
	 */
	String[] getContentTypes();
}
