/*
 * Runs a search for occurrences of one definition as an Eclipse search query. run takes a
 * workspace-wide scheduling rule and the code model lock, then asks the project's search index for
 * occurrences within the stored scope and filter. Each occurrence is passed to an inner collector.
 * The collector checks each occurrence with the subclass's accept, skips those whose workspace
 * file has a css extension, and wraps the rest as matches in the one result object made in the
 * constructor. Subclasses supply accept, getName and the search filter.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISWCOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.NewSearchUI;

/**
 * The common search query for ActionScript.
 *
 */
public abstract class AbstractSearchQuery implements ISearchQuery
{

	/**
	 * Created once in the constructor and returned by getSearchResult. The collector adds accepted
	 * matches to it, so results build up over the life of this query.
	 */
	private ActionScriptSearchResult fResult;

	private IDefinition fDefinition;
	private IProject fProject;
	private SearchScope fScope;

	/**
	 * Returns true for any IDefinitionOccurrence that passes accept, even when no match is added
	 * because the file is css or no workspace file is found. It returns false on cancellation, on
	 * rejection by accept, and for other occurrence kinds.
	 */
	private class SearchCollector extends SearchProgressListener
	{

		/**
		 * Keyed by SWC name, so that all occurrences from the same SWC attach to one shared
		 * SWCResource element instead of one element per match.
		 */
		private HashMap<String, SWCResource> fContainerMap;

		public SearchCollector(IProgressMonitor monitor)
		{
			super(monitor);
			fContainerMap = new HashMap<String, SWCResource>();
		}

		@Override
		public boolean addOccurrence(IOccurrence iresult)
		{
			// Checked before each occurrence is handled. On cancellation the monitor is finished,
			// the collector is flagged, and the query is cancelled through the search UI, so the
			// current occurrence is not added.
			if (fMonitor.isCanceled())
			{
				fMonitor.done();
				setIsCanceled(true);
				AbstractSearchQuery.this.cancel();// also cancel the query itself so the search job stops
				return false;
			}

			if (iresult instanceof IDefinitionOccurrence)
			{
				if (!AbstractSearchQuery.this.accept((IDefinitionOccurrence) iresult))
				{
					return false;
				}

				// The occurrence path is resolved through the code model manager. For an
				// IFlexDocument whose workspace file is null, the match is still added, with a
				// null element.
				Path filePath = new Path(iresult.getPath());
				IDocumentSpecification file = CMFactory.getManager().getDocumentForPath(filePath);

				if (file instanceof IFlexDocument)
				{
					IResource _file = ((IFlexDocument) file).getIFile();
					
					String fileExtension = _file != null ? _file.getFileExtension() : null;
					// The extension check ignores case, so both "CSS" and "css" are skipped. Files
					// with no extension are kept.
					if (_file == null || fileExtension == null || !fileExtension.toLowerCase().equals("css"))//$NON-NLS-1$
					{
						// CSS occurrences are not shown in the search view.
						fResult.addMatch(new ActionScriptMatch(fProject, _file, (IDefinitionOccurrence) iresult));
					}
				}
				else if (iresult instanceof ISWCOccurrence)
				{
					SWCResource container = null;
					String swcName = ((ISWCOccurrence)iresult).getSWCName();
					if (fContainerMap.containsKey(swcName))
					{
						container = fContainerMap.get(swcName);
					}
					else
					{
						container = new SWCResource(swcName);
						fContainerMap.put(swcName, container);
					}

					fResult.addMatch(new ActionScriptMatch(fProject, container, (IDefinitionOccurrence)iresult));
				}
				else
				{
					// Here file is not in CM. The occurrence is probably in a file that is not on the database or one that was deleted.
					// The occurrence can be ignored and not added to the search results.
					// But we will instead try to see if we have an file resource that matches this location and add that to the view.

					IFile[] ifiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(iresult.getPath()));
					// A location can map to several workspace files, and only the first one is
					// used. When none exist, the occurrence is dropped, but the method still
					// returns true.
					if (ifiles.length > 0)
					{
						IFile _file = ifiles[0];
						String fileExtension = _file != null ? _file.getFileExtension() : null;
						if ( fileExtension == null || !fileExtension.toLowerCase().equals("css"))//$NON-NLS-1$
						{
							// CSS occurrences are not shown in the search view.
							fResult.addMatch(new ActionScriptMatch(fProject, _file, (IDefinitionOccurrence) iresult));
						}
					}

				}
			}
			else
			{
				return false;
			}

			return true;
		}

	}

	/**
	 * The result is built here with a reference back to this query, so each query owns exactly one
	 * result from construction on.
	 */
	public AbstractSearchQuery(IDefinition definition, IProject project, SearchScope scope)
	{
		fDefinition = definition;
		fProject = project;
		fScope = scope;
		fResult = new ActionScriptSearchResult(this);
	}

	protected void cancel()
	{
		NewSearchUI.cancelQuery(this);
	}

	/**
	 * Decides whether an occurrence is added to the search result.
	 */
	public abstract boolean accept(IDefinitionOccurrence occurrence);

	/**
	 * Subclasses must implement the query name.
	 */
	public abstract String getName();

	@Override
	public String getLabel()
	{
		// Without a definition the query has no label, and getLabel returns null.
		if (fDefinition == null)
		{
			return null;
		}
		return fDefinition.getQualifiedName();
	}

	@Override
	public boolean canRerun()
	{
		return false;
	}

	@Override
	public boolean canRunInBackground()
	{
		return true;
	}

	@Override
	public ISearchResult getSearchResult()
	{
		return fResult;
	}

	public SearchScope getScope()
	{
		return fScope;
	}

    protected abstract SearchFilter getSearchFilter();

    @Override
    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException
    {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// A rule on the workspace root conflicts with rules on any workspace resource. beginRule
		// can therefore block until other jobs holding such rules finish. The finally block
		// releases the rule even if the search throws.
		ISchedulingRule workspaceRule = workspace.getRuleFactory().createRule(workspace.getRoot());
	    Job.getJobManager().beginRule(workspaceRule, monitor);

		try
		{
			// Without a project or a definition, run returns OK without searching and leaves the
			// result empty.
			if (fProject == null || fDefinition == null){
				return Status.OK_STATUS;
			}
			
			FlexProjectManager.getActionScriptAndFlexProjects();
					
			// The index query runs while holding the shared code model lock. The order is
			// workspace rule first, then the lock.
			synchronized (CMFactory.getLockObject())
			{
		        ISearchIndex index = (ISearchIndex) fProject.getIndex("searchIndex");
		        // A new collector is made for each run, so the SWC container map starts empty
		        // every time. The matches themselves still go into the same result object.
		        index.getOccurrences(fDefinition, fScope, getSearchFilter(), new SearchCollector(monitor));
		        
				return Status.OK_STATUS;
			}
			
		}
		finally
		{
		    Job.getJobManager().endRule(workspaceRule);
		}
    }
}
