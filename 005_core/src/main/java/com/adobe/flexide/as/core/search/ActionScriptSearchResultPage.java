package com.adobe.flexide.as.core.search;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Search view's page for an ActionScriptSearchResult: one row per file (or SWC) with matches,
 * with its number of matches; opening a match opens its file with the match selected.
 */
public class ActionScriptSearchResultPage extends AbstractTextSearchViewPage
{
	/**
	 * The elements of the result, in the table or as the tree's roots.
	 */
	private class ContentProvider implements ITreeContentProvider
	{
		public Object[] getElements(Object input)
		{
			return input instanceof AbstractTextSearchResult ? ((AbstractTextSearchResult) input).getElements() : new Object[0];
		}

		public Object[] getChildren(Object parent)
		{
			return new Object[0];
		}

		public Object getParent(Object element)
		{
			return null;
		}

		public boolean hasChildren(Object element)
		{
			return false;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}

		public void dispose()
		{
		}
	}

	/**
	 * "Main.as - /project/src (2 matches)"; a SWC by its name.
	 */
	private class ElementLabelProvider extends LabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String name = element instanceof IResource ? ((IResource) element).getName() + " - " //$NON-NLS-1$
					+ ((IResource) element).getParent().getFullPath() : String.valueOf(element);
			AbstractTextSearchResult result = getInput();
			int count = result == null ? 0 : result.getMatchCount(element);
			return MessageFormat.format(Messages.getString("ActionScriptSearchResultPage.Element"), new Object[] { name, Integer.valueOf(count) }); //$NON-NLS-1$
		}

		@Override
		public Image getImage(Object element)
		{
			return PlatformUI.getWorkbench().getSharedImages().getImage(element instanceof IFile ? ISharedImages.IMG_OBJ_FILE : ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	@Override
	protected void configureTreeViewer(TreeViewer viewer)
	{
		configure(viewer);
	}

	@Override
	protected void configureTableViewer(TableViewer viewer)
	{
		configure(viewer);
	}

	private void configure(StructuredViewer viewer)
	{
		viewer.setUseHashlookup(true);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new ElementLabelProvider());
	}

	@Override
	protected void elementsChanged(Object[] objects)
	{
		if (getViewer() != null)
			getViewer().refresh();
	}

	@Override
	protected void clear()
	{
		if (getViewer() != null)
			getViewer().refresh();
	}

	/**
	 * Matches in workspace files open in their editor; SWC matches have no source to show.
	 */
	@Override
	protected void showMatch(Match match, int currentOffset, int currentLength, boolean activate) throws PartInitException
	{
		if (!(match.getElement() instanceof IFile))
			return;
		IEditorPart editor = IDE.openEditor(getSite().getPage(), (IFile) match.getElement(), activate);
		if (editor instanceof ITextEditor)
			((ITextEditor) editor).selectAndReveal(currentOffset, currentLength);
	}
}
