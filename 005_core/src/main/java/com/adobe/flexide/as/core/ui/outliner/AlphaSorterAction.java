/*
 * Provides a toggle action that sorts the outline alphabetically, with document order as its
 * default sorter. AlphaSorter reorders the model's children lists in place, recursively from the
 * first root element. Its comparator keeps the import node last and otherwise orders by type code,
 * then by name. The checked state is stored in the plugin's dialog settings.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class AlphaSorterAction extends AbstractSortAction {

	private class AlphaElementComparator implements Comparator<TreeElement> {

		/**
		 * The import node (id "0importTreeElem") sorts after everything. Other elements order by
		 * type code ascending, so with the codes in ActionScriptTreeElement, classes (0) precede
		 * variables (3) and functions (4). Equal types compare sortable text ignoring case, then
		 * display text ignoring case.
		 */
		public int compare(TreeElement arg0, TreeElement arg1) {

			// force the imports tree elem to always go at the bottom
			// even in a sorted alphabetically mode
			ActionScriptTreeElement left = (ActionScriptTreeElement) arg0;
			ActionScriptTreeElement right = (ActionScriptTreeElement) arg1;
			if (left.id.equals("0importTreeElem")) { //$NON-NLS-1$
				return 1;
			}
			if (right.id.equals("0importTreeElem")) { //$NON-NLS-1$
				return -1;
			}

			if (left.type == right.type) {
				int result = left.getSortableText().compareToIgnoreCase(right.getSortableText());
				if (result == 0) {
					result = left.text.compareToIgnoreCase(right.text);
				} // the else case is zero
				return result;
			} else if (left.type > right.type) {
				return 1;
			} else {
				return -1;
			}

		}

	}

	/**
	 * Serves both as the action id and as the dialog settings key for the checked state.
	 */
	protected static String SORT_ALPHA = "sortAlpha"; //$NON-NLS-1$

	private class AlphaSorter extends ViewerSorter {
		public void sort(Viewer viewer, Object[] elements) {
			// Sorts the model rather than the array: elements[0] is taken as root and its children
			// lists are sorted in place, while the array passed in keeps its order.
			if (elements.length > 0 && elements[0] instanceof ActionScriptTreeElement) {
				ActionScriptTreeElement root = (ActionScriptTreeElement) elements[0];
				sortAllChildren(root);
			}
		}

		private void sortAllChildren(TreeElement root) {
			Collections.sort(root.children, new AlphaElementComparator());
			for (Iterator<TreeElement> it = root.children.iterator(); it.hasNext();) {
				TreeElement next = it.next();
				// Recurses only into elements that have children.
				if (next.children.size() > 0) {
					sortAllChildren(next);
				}
			}
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			// Viewer-level comparisons use the same ordering as the in-place sort.
			AlphaElementComparator comp = new AlphaElementComparator();
			return comp.compare((TreeElement) e1, (TreeElement) e2);
		}
	}

	public AlphaSorterAction(AbstractFlexOutliner outliner) {
		// sort the display
		super(Messages.getString("ActionFactory.SortTitle")); //$NON-NLS-1$
		setId(SORT_ALPHA);
		setContentOutliner(outliner);
		setToolTipText(Messages.getString("ActionFactory.SortTitle")); //$NON-NLS-1$
		setImageDescriptor(FlexImageDatabase.getDescriptor("sort")); //$NON-NLS-1$
		setEnabled(true);
		// The checked state defaults to false when no setting is stored under SORT_ALPHA.
		setCheckedStateSetting(ASCorePlugin.getDefault().getDialogSettings(), SORT_ALPHA, false);

		// apply the sorter on the outliner
		run();
	}

	public ViewerSorter getSorter() {
		return new AlphaSorter();
	}

	public ViewerSorter getDefaultSorter() {
		return new DocumentOrderSorter();
	}

}
