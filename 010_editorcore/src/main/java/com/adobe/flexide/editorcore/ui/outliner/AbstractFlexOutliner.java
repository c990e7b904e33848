/*
 * A tree-based outline page for a Flex editor, where subclasses supply the content provider, label
 * provider, input and an updater. createControl builds the viewer, fills it, connects the updater
 * to the editor and registers the page as a part listener; dispose undoes the updater connection
 * and the listener. Selection events it receives are forwarded to its own listeners. Methods that
 * read the viewer return null or an empty selection until createControl has built it.
 */
package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class AbstractFlexOutliner extends Page implements
		IPartListener, IContentOutlinePage, ISelectionChangedListener {

	private OutlineTreeViewer fViewer;
	protected IFlexEditor fEditor;
	public boolean fChangeInProgress = false;
	private ListenerList fSelectionChangedListeners = new ListenerList();

	public AbstractFlexOutliner(IFlexEditor editor) {
		super();
		this.fEditor = editor;
	}

	/*
	 * (non-Javadoc) Method declared on ISelectionProvider.
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionChangedListeners.add(listener);
	}

	/*
	 * (non-Javadoc) Method declared on Page.
	 */
	public void init(IPageSite pageSite) {
		super.init(pageSite);
		// This makes the page the selection provider until createControl replaces it with the tree
		// viewer.
		pageSite.setSelectionProvider(this);
	}

	/*
	 * (non-Javadoc) Method declared on ISelectionProvider.
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		fSelectionChangedListeners.remove(listener);
	}

	/*
	 * (non-Javadoc) Method declared on ISelectionChangedListener.
	 */
	public void selectionChanged(final SelectionChangedEvent event) {
		Object[] listeners = fSelectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
			// Each listener runs inside SafeRunner, so an exception in one is logged and the
			// remaining listeners are still notified.
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(event);
				}
			});
		}
	}

	/*
	 * (non-Javadoc) Method declared on IPage (and Page).
	 */
	public void setFocus() {
		// Requires createControl to have run, because fViewer is null until then.
		fViewer.getControl().setFocus();
	}

	public abstract ITreeContentProvider getContentProvider();

	public abstract IBaseLabelProvider getLabelProvider();

	public abstract Object getInput();

	public abstract IFlexOutlineUpdater getUpdater();

	/*
	 * (non-Javadoc) Method declared on IPage (and Page).
	 */
	public void createControl(Composite parent) {
		// Any exception while building is logged and swallowed, so the page can end up without a
		// viewer or without a connected updater.
		try {
			fViewer = this.getOutlineTreeViewer(parent);

			TreeViewer treeViewer = this.getTreeViewer();
			treeViewer.setLabelProvider(this.getLabelProvider());
			treeViewer.setContentProvider(getContentProvider());
			GridData gridData = new GridData(GridData.FILL_BOTH);
			treeViewer.getControl().setLayoutData(gridData);
			// Level 3 expands the root's children and grandchildren when input is first set.
			treeViewer.setAutoExpandLevel(3);
			// This subclass hook runs after the providers are set but before the input, so its
			// configuration applies to the first fill.
			configureTreeViewer(treeViewer);

			// The input is set only after the content provider, since the viewer needs that
			// provider to compute the tree.
			getTreeViewer().setInput(getInput());

			getUpdater().connect(getIFlexEditor());

			// Registering here lets partActivated tell the updater when the Outline view is
			// activated.
			getSite().getPage().addPartListener(this);

			// This replaces the page itself, registered in init, with the tree viewer as the
			// site's selection provider.
			getSite().setSelectionProvider(treeViewer);
		} catch (Exception e) {
			EditorCore.log("Error building outline view", e);
		}
	}

	protected void configureTreeViewer(TreeViewer viewer) {
	}

	public TreeViewer getTreeViewer() {
		if (fViewer != null) {
			return fViewer;
		}
		return null;
	}

	/*
	 * (non-Javadoc) Method declared on IPage (and Page).
	 */
	public Control getControl() {
		if (fViewer == null)
			return null;
		return fViewer.getControl();
	}

	public ISelection getSelection() {
		if (fViewer == null)
			return StructuredSelection.EMPTY;
		return fViewer.getSelection();
	}

	public boolean isVisible() {
		IViewReference ref = getSite().getPage().findViewReference(
				IPageLayout.ID_OUTLINE);
		if (ref == null) {
			// the outline is not shown in the active page
			return false;
		}
		// Passing false looks up the part without restoring it.
		IWorkbenchPart part = ref.getPart(false);
		return ref.getPage().isPartVisible(part);
	}

	public void setSelection(ISelection selection) {
		if (fViewer != null) {
			fViewer.setSelection(selection);
		}
	}

	public OutlineTreeViewer getOutlineTreeViewer(Composite parent) {
		return new OutlineTreeViewer(this, parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
	}

	public IFlexEditor getIFlexEditor() {
		return fEditor;
	}

	/*
	 * @see IPage#dispose
	 */
	public void dispose() {
		// Reverses the connect and the part listener registration done in createControl, with
		// guards for a missing site or page.
		getUpdater().disconnect(getIFlexEditor());

		IPageSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null)
				page.removePartListener(this);
		}

		fSelectionChangedListeners.clear();
	}

	public void partActivated(IWorkbenchPart part) {
		// The updater reacts only when the Outline view itself activates while this page's editor
		// is the active editor, so outlines of other editors are left alone.
		if (part instanceof ContentOutline && EditorUtility.getActiveEditor() == this.getIFlexEditor()) {
			getUpdater().partActivated();
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

}
