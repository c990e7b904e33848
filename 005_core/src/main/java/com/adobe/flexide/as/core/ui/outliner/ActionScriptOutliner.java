package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexide.editorcore.ui.outliner.OutlineTreeViewer;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Outline page for ActionScript editors with sort and filter actions. Double-clicking opens
 * imports and included classes in their own files.
 */
public class ActionScriptOutliner extends AbstractFlexOutliner implements IDoubleClickListener {

	private AbstractFilterAction fExcludeStaticsAction;
	private AbstractFilterAction fNonPublicAction;
	private OutlinerActionScriptContentProvider fProvider;
	private AbstractSortAction fSortAction;
	private ActionScriptOutlineUpdater fUpdater;

	public ActionScriptOutliner(IFlexEditor editor) {
		super(editor);
	}

	/**
	 * The single content provider is kept because the updater casts it to
	 * OutlinerActionScriptContentProvider to find elements by name.
	 */
	public ITreeContentProvider getContentProvider() {
		if (fProvider == null) {
			fProvider = new OutlinerActionScriptContentProvider();
		}
		return fProvider;
	}

	public IBaseLabelProvider getLabelProvider() {
		return new DelegatingStyledCellLabelProvider(new OutlinerLabelProvider(fEditor));
	}

	/**
	 * The outline is built from the editor's active document. The updater passes the same input
	 * again on each rebuild.
	 */
	public Object getInput() {
		return fEditor.getCurrentActiveDocument();
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		getTreeViewer().addDoubleClickListener(this);

		// create+add filters and sorters
		IMenuManager menuManager = getSite().getActionBars().getMenuManager();
		IToolBarManager toolBarManager = getSite().getActionBars().getToolBarManager();

		// now create all of the specific "Flex" elements for the action script
		// ones

		fExcludeStaticsAction = ActionFactory.getExcludeStaticsAction(this);
		fNonPublicAction = ActionFactory.getExcludeNonPublicAction(this);
		fSortAction = new AlphaSorterAction(this);

		// add the controls to the site
		menuManager.add(fSortAction);
		menuManager.add(fExcludeStaticsAction);
		menuManager.add(fNonPublicAction);

		toolBarManager.add(fSortAction);
		toolBarManager.add(fExcludeStaticsAction);
		toolBarManager.add(fNonPublicAction);
	}

	protected void configureTreeViewer(TreeViewer viewer) {
		super.configureTreeViewer(viewer);
		
		// expand everything in non-redraw mode.
		// if you don't do this, you get a flicker or
		// visual expansion effect. we don't want that for
		// a chopped up outliner view
		viewer.getTree().setRedraw(false);
		// Document order is the default sorter; AlphaSorterAction swaps in its own when checked.
		viewer.setSorter(new DocumentOrderSorter());
		viewer.expandAll();
		viewer.getTree().setRedraw(true);
	}

	/**
	 * Relies on createControl having created the actions.
	 */
	public void dispose() {
		super.dispose();

		// dispose of the filter and sort actions
		fExcludeStaticsAction.dispose();
		fNonPublicAction.dispose();
		fSortAction.dispose();
	}

	public IFlexOutlineUpdater getUpdater() {
		if (fUpdater == null) {
			fUpdater = new ActionScriptOutlineUpdater(this);
		}
		return fUpdater;
	}

	/**
	 * Opens the file for the double-clicked element
	 * 
	 * @param event
	 */
	public void doubleClick(DoubleClickEvent event) {
		// do a lookup on the tree element and show the actual file for the item
		Object element = ((StructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof ImportTreeElement) {
			ImportTreeElement elm = (ImportTreeElement) element;
			// The start import element has no file to open.
			if (!elm.isStartImport) {
				// The selection spans the imported name. For nameStart 20 and nameLength 6 it is
				// 20 to 26.
				if (!EditorUtility.openEditorForFilePath(elm.path, elm.nameStart, elm.nameStart + elm.nameLength)) {
					Shell shell = ASCorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
					MessageDialog.openInformation(shell, Messages.getString("ActionScriptOutliner.ErrorDialogTitle"), //$NON-NLS-1$
							elm.text + Messages.getString("ActionScriptOutliner.notFound")); //$NON-NLS-1$
				}
			}
		} else if (element instanceof IncludedClassElement) {
			IncludedClassElement elm = (IncludedClassElement) element;
			if (!EditorUtility.openEditorForFilePath(elm.path, elm.start, elm.end)) {
				Shell shell = ASCorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				MessageDialog.openInformation(shell, Messages.getString("ActionScriptOutliner.ErrorDialogTitle"), //$NON-NLS-1$
						elm.text + Messages.getString("ActionScriptOutliner.notFound")); //$NON-NLS-1$
			}
		} else if (element instanceof TreeElement) {
			// elements from included files are opened in their own file
			if (OutlineUtility.isIncludedElement(fEditor, (TreeElement) element)) {
				// Elements from included files are expected to be LinkableActionScriptTreeElement
				// instances.
				OutlineUtility.openIncludedElement(fEditor, (LinkableActionScriptTreeElement) element);
			}
		}
	}

	/*
	 * 
	 * we use a tree viewer that does not select code for included elements.
	 * 
	 * @see
	 * com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner#getOutlineTreeViewer
	 * (org.eclipse.swt.widgets.Composite)
	 */
	public OutlineTreeViewer getOutlineTreeViewer(Composite parent) {
		// MULTI allows several elements to be selected at once.
		return new CustomOutlineTreeViewer(this, parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}
	
}
