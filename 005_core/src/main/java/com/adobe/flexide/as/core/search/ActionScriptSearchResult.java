package com.adobe.flexide.as.core.search;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

/**
 * The result of an ActionScript search, shown in the Search view: the matches of the query, grouped
 * by the file (or SWC) they are in. Matches in workspace files are also shown in the editors open
 * on those files.
 */
public class ActionScriptSearchResult extends AbstractTextSearchResult implements IEditorMatchAdapter, IFileMatchAdapter
{
	private final AbstractSearchQuery fQuery;

	public ActionScriptSearchResult(AbstractSearchQuery query)
	{
		fQuery = query;
	}

	/**
	 * The query's label, the number of matches and the query's name, e.g. "'mx.core.UIComponent' - 3
	 * ActionScript References".
	 */
	public String getLabel()
	{
		return MessageFormat.format(Messages.getString("ActionScriptSearchResult.Label"), //$NON-NLS-1$
				new Object[] { fQuery.getLabel(), Integer.valueOf(getMatchCount()), fQuery.getName() });
	}

	public String getTooltip()
	{
		return getLabel();
	}

	public ImageDescriptor getImageDescriptor()
	{
		return FlexImageDatabase.getDescriptor("search"); //$NON-NLS-1$
	}

	public ISearchQuery getQuery()
	{
		return fQuery;
	}

	public IEditorMatchAdapter getEditorMatchAdapter()
	{
		return this;
	}

	public IFileMatchAdapter getFileMatchAdapter()
	{
		return this;
	}

	/**
	 * A match is shown in an editor open on the workspace file the match is in.
	 */
	public boolean isShownInEditor(Match match, IEditorPart editor)
	{
		IFile file = getEditorFile(editor);
		return file != null && file.equals(match.getElement());
	}

	public Match[] computeContainedMatches(AbstractTextSearchResult result, IEditorPart editor)
	{
		IFile file = getEditorFile(editor);
		return file == null ? new Match[0] : result.getMatches(file);
	}

	public Match[] computeContainedMatches(AbstractTextSearchResult result, IFile file)
	{
		return result.getMatches(file);
	}

	/**
	 * Matches in SWCs have no file.
	 */
	public IFile getFile(Object element)
	{
		return element instanceof IFile ? (IFile) element : null;
	}

	private IFile getEditorFile(IEditorPart editor)
	{
		IEditorInput input = editor == null ? null : editor.getEditorInput();
		return input instanceof IFileEditorInput ? ((IFileEditorInput) input).getFile() : null;
	}
}
