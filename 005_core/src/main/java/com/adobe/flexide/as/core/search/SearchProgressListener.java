package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A collector of search occurrences that reports the search's progress to a monitor: one unit of
 * work per file searched. The search stops when the monitor is cancelled or when a subclass flags the
 * listener as cancelled.
 */
public class SearchProgressListener extends CollectorAdapter implements ISearchProgressListener
{
	/**
	 * Never null: a null monitor given to the constructor is replaced by one that reports nowhere.
	 */
	protected IProgressMonitor fMonitor;

	private boolean fIsCanceled = false;

	public SearchProgressListener(IProgressMonitor monitor)
	{
		fMonitor = monitor != null ? monitor : new NullProgressMonitor();
	}

	/**
	 * Flags the search as cancelled, so isCancelled answers true from now on.
	 */
	public void setIsCanceled(boolean isCanceled)
	{
		fIsCanceled = isCanceled;
	}

	public boolean isCancelled()
	{
		return fIsCanceled || fMonitor.isCanceled();
	}

	public void searchAboutToBegin()
	{
	}

	public void indexLoading(String indexName)
	{
		fMonitor.subTask(Messages.getString("SearchProgressListener.Indexing")); //$NON-NLS-1$
	}

	public void loading(String filePath)
	{
	}

	public void phaseStart(int phase)
	{
	}

	public void phaseEnd(int phase)
	{
	}

	public void progress(int percentage)
	{
	}

	/**
	 * Starts the monitor's task with one unit per file to search.
	 */
	public void searchStarted(int numFiles)
	{
		fMonitor.beginTask(Messages.getString("SearchProgressListener.FindRefs"), numFiles); //$NON-NLS-1$
	}

	public void fileIndexed(int fileNumber)
	{
	}

	public void fileSearched(int fileNumber)
	{
		fMonitor.worked(1);
	}

	public void searchFinished()
	{
		fMonitor.done();
	}
}
