package com.adobe.flexide.editorcore.ui;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels any object by its string form (for lists of plain values such as namespace URIs); null
 * gets an empty label. No images.
 */
public class ObjectLabelProvider extends LabelProvider
{
	@Override
	public String getText(Object element)
	{
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}
}
