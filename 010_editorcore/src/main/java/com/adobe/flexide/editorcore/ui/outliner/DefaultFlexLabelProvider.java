package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for outline trees: a tree element shows its own icon. Subclasses give the text.
 */
public class DefaultFlexLabelProvider extends LabelProvider
{
	/**
	 * Returns the element's icon; anything that is not a TreeElement has none.
	 */
	@Override
	public Image getImage(Object element)
	{
		if (element instanceof TreeElement)
		{
			return ((TreeElement) element).image;
		}
		return null;
	}
}
