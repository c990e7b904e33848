package com.adobe.flexide.editorcore.ui.outliner;

import java.util.Comparator;

/**
 * Orders outline elements as their code stands in the document: by offset, then by length (the
 * longer, enclosing element first), then by text.
 */
public class TreeElementComparator implements Comparator<TreeElement>
{
	public int compare(TreeElement e1, TreeElement e2)
	{
		if (e1.offset != e2.offset)
		{
			return e1.offset < e2.offset ? -1 : 1;
		}
		if (e1.length != e2.length)
		{
			return e1.length > e2.length ? -1 : 1;
		}
		String t1 = e1.text == null ? "" : e1.text; //$NON-NLS-1$
		String t2 = e2.text == null ? "" : e2.text; //$NON-NLS-1$
		return t1.compareTo(t2);
	}
}
