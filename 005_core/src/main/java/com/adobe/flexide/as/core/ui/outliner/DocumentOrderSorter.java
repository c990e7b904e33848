package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts outline elements in the order they appear in the document, by their offset. Elements at
 * the same offset, and elements that are not tree elements, keep the order they came in.
 */
public class DocumentOrderSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof TreeElement && e2 instanceof TreeElement) {
			return Integer.compare(((TreeElement) e1).offset, ((TreeElement) e2).offset);
		}
		return 0;
	}
}
