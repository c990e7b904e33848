package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Keeps an outline of design items up to date with its editor. The outline's input is a design
 * model: the tree is refreshed when the model changes, the item at the editor's selection is
 * selected in the tree, and selecting an item in the tree selects its source in the editor.
 * Subclasses decide which model changes call for a refresh (refreshTreeHook).
 */
public class DesignItemOutlineUpdater implements IFlexOutlineUpdater
{
	private final AbstractFlexOutliner fOutliner;

	/**
	 * Whether the tree is shown collapsed when it gets its input.
	 */
	private boolean fIsCollapsed = false;

	/**
	 * The model whose changes are heard; null while none is.
	 */
	private IDesignModel fModel;

	/**
	 * The editor's selection provider the editor listener is added to; null while not connected.
	 */
	private ISelectionProvider fEditorSelectionProvider;

	private final IDesignModelListener fModelListener = new IDesignModelListener()
	{
		public void modelAboutToBeChanged(DesignModelEvent event)
		{
		}

		public void modelChanged(DesignModelEvent event)
		{
			// One refresh covers the whole change, however many of its item events ask for one.
			for (DesignModelEvent.ItemEvent itemEvent : event.getItems())
			{
				if (refreshTreeHook(itemEvent, itemEvent.item))
				{
					refreshTree();
					return;
				}
			}
		}
	};

	/**
	 * Follows the editor's selection, except while the user works in the outline itself.
	 */
	private final ISelectionChangedListener fEditorListener = new ISelectionChangedListener()
	{
		public void selectionChanged(SelectionChangedEvent event)
		{
			TreeViewer viewer = fOutliner.getTreeViewer();
			if (viewer != null && !viewer.getControl().isDisposed() && !viewer.getControl().isFocusControl())
			{
				syncSelection();
			}
		}
	};

	/**
	 * Selects in the editor the source of the item the user selected in the tree.
	 */
	private final ISelectionChangedListener fTreeListener = new ISelectionChangedListener()
	{
		public void selectionChanged(SelectionChangedEvent event)
		{
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (!fOutliner.fChangeInProgress && element instanceof IDesignItem)
			{
				IDesignItem item = (IDesignItem) element;
				fOutliner.getIFlexEditor().selectAndRevealInCodeView(item.getOffset(), item.getLength());
			}
		}
	};

	/**
	 * @param outliner the outline page this updater keeps up to date.
	 */
	public DesignItemOutlineUpdater(AbstractFlexOutliner outliner)
	{
		fOutliner = outliner;
	}

	/**
	 * Sets whether the tree is shown collapsed when it gets its input (when connected, and when the
	 * model shown is replaced). Only the items the selection reveals are then opened.
	 */
	public void setIsCollapsed(boolean isCollapsed)
	{
		fIsCollapsed = isCollapsed;
	}

	/**
	 * Starts listening to the model the tree shows and to the editor's selection. Called once the
	 * tree has its input.
	 */
	public void connect(IFlexEditor editor)
	{
		TreeViewer viewer = fOutliner.getTreeViewer();
		listenTo(viewer.getInput());
		if (fIsCollapsed)
		{
			viewer.collapseAll();
		}
		viewer.addSelectionChangedListener(fTreeListener);

		fEditorSelectionProvider = editor.getSite().getSelectionProvider();
		if (fEditorSelectionProvider instanceof IPostSelectionProvider)
		{
			// Post selection events come once the caret rests, not at each key stroke.
			((IPostSelectionProvider) fEditorSelectionProvider).addPostSelectionChangedListener(fEditorListener);
		}
		else if (fEditorSelectionProvider != null)
		{
			fEditorSelectionProvider.addSelectionChangedListener(fEditorListener);
		}
	}

	/**
	 * Stops listening to the model and to the editor.
	 */
	public void disconnect(IFlexEditor editor)
	{
		listenTo(null);
		if (fEditorSelectionProvider instanceof IPostSelectionProvider)
		{
			((IPostSelectionProvider) fEditorSelectionProvider).removePostSelectionChangedListener(fEditorListener);
		}
		else if (fEditorSelectionProvider != null)
		{
			fEditorSelectionProvider.removeSelectionChangedListener(fEditorListener);
		}
		fEditorSelectionProvider = null;
		TreeViewer viewer = fOutliner.getTreeViewer();
		if (viewer != null)
		{
			viewer.removeSelectionChangedListener(fTreeListener);
		}
	}

	/**
	 * Brings the tree up to date when the outline view is activated: the editor may have replaced
	 * its model meanwhile, whose changes were then not heard.
	 */
	public void partActivated()
	{
		TreeViewer viewer = fOutliner.getTreeViewer();
		if (viewer == null || viewer.getControl().isDisposed())
		{
			return;
		}
		Object input = fOutliner.getInput();
		if (input != viewer.getInput())
		{
			listenTo(input);
			fOutliner.fChangeInProgress = true;
			try
			{
				viewer.setInput(input);
				if (fIsCollapsed)
				{
					viewer.collapseAll();
				}
			}
			finally
			{
				fOutliner.fChangeInProgress = false;
			}
			syncSelection();
		}
		else
		{
			refreshTree();
		}
	}

	/**
	 * Selects in the tree the innermost item shown whose source holds the start of the editor's
	 * selection, revealing it; clears the tree's selection when there is none. The editor is not
	 * told of this selection.
	 */
	public void syncSelection()
	{
		TreeViewer viewer = fOutliner.getTreeViewer();
		if (viewer == null || viewer.getControl().isDisposed())
		{
			return;
		}
		Point range = fOutliner.getIFlexEditor().getSelectedRange();
		Object item = range == null ? null : findItem(viewer, range.x);
		fOutliner.fChangeInProgress = true;
		try
		{
			viewer.setSelection(item == null ? StructuredSelection.EMPTY : new StructuredSelection(item), true);
		}
		finally
		{
			fOutliner.fChangeInProgress = false;
		}
	}

	/**
	 * Decides whether a change of the model calls for a refresh of the tree. This one refreshes on
	 * every change.
	 * 
	 * @param inEvent what happened to the item
	 * @param inChangedItem the item the change concerns
	 * @return true if the tree is to be refreshed
	 */
	protected boolean refreshTreeHook(DesignModelEvent.ItemEvent inEvent, final IDesignItem inChangedItem)
	{
		return true;
	}

	/**
	 * Refreshes the tree from its input in the UI thread (later, when called from another thread),
	 * then selects the item at the editor's selection again.
	 */
	private void refreshTree()
	{
		final TreeViewer viewer = fOutliner.getTreeViewer();
		if (viewer == null || viewer.getControl().isDisposed())
		{
			return;
		}
		Display display = viewer.getControl().getDisplay();
		if (display.getThread() != Thread.currentThread())
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					refreshTree();
				}
			});
			return;
		}
		fOutliner.fChangeInProgress = true;
		try
		{
			viewer.refresh();
		}
		finally
		{
			fOutliner.fChangeInProgress = false;
		}
		syncSelection();
	}

	/**
	 * Moves the model listener to the given input; anything but a design model is not listened to.
	 */
	private void listenTo(Object input)
	{
		if (fModel != null)
		{
			fModel.removeModelListener(fModelListener);
		}
		fModel = input instanceof IDesignModel ? (IDesignModel) input : null;
		if (fModel != null)
		{
			fModel.addModelListener(fModelListener);
		}
	}

	/**
	 * Walks down the tree's elements, as its content provider gives them, into the item whose source
	 * holds the offset at each level.
	 * 
	 * @return the innermost such item, or null when no top element holds the offset.
	 */
	private Object findItem(TreeViewer viewer, int offset)
	{
		if (!(viewer.getContentProvider() instanceof ITreeContentProvider))
		{
			return null;
		}
		ITreeContentProvider provider = (ITreeContentProvider) viewer.getContentProvider();
		Object found = null;
		Object[] elements = provider.getElements(viewer.getInput());
		boolean deeper = true;
		while (deeper)
		{
			deeper = false;
			for (Object element : elements)
			{
				if (element instanceof IDesignItem && holds((IDesignItem) element, offset))
				{
					found = element;
					elements = provider.getChildren(element);
					deeper = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Whether the item's source holds the offset; its end counts, so a caret just after an item is
	 * in it.
	 */
	private static boolean holds(IDesignItem item, int offset)
	{
		return offset >= item.getOffset() && offset <= item.getOffset() + item.getLength();
	}
}
