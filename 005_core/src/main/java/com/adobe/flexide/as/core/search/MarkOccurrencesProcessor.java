/*
 * Highlights every occurrence, within the current file, of the definition under the caret.
 * addMarkersForReferences resolves a definition link at the caret offset while holding the
 * code-model lock, then schedules a ReferenceSearcher background job. The job queries the
 * project's search index for that link, sorts the hits by start offset, and builds one annotation
 * per hit. It then swaps those annotations into the editor's annotation model on the UI thread.
 * fAnnotations holds the set most recently installed, so the next search or removeMarkers can take
 * it off again.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class MarkOccurrencesProcessor 
{
	/**
	 * Background job that searches one file scope for a single definition link and publishes the
	 * hits as editor annotations; all model access happens inside run.
	 */
	private final class ReferenceSearcher extends Job
	{
		/**
		 * Accumulates every occurrence the search index reports, in the order they arrive, so run
		 * can read them back as an array afterwards.
		 */
		private class Collector extends CollectorAdapter
    	{
			private ArrayList<IOccurrence> fResults = new ArrayList<IOccurrence>();
    		
    		@Override
    		public boolean addOccurrence(IOccurrence result)
    		{
    			return fResults.add(result);
    		}
    		
    		public IOccurrence[] getResults()
    		{
    			return fResults.toArray(new IOccurrence[0]);
    		}
    	}
    	
    	/**
    	 * Set once in the constructor; the scope's path both selects the project and picks the
    	 * document provider used for annotations.
    	 */
    	private SearchScope fScope;
    	private IDefinitionLink fLink;
    	private AbstractFlexEditor fEditor;
    	
    	private ReferenceSearcher(String name, AbstractFlexEditor editor, IDefinitionLink provider, SearchScope scope)
    	{
    		super(name);
    		fLink = provider;
    		fScope = scope;
    		fEditor = editor;
    	}
    	
        @Override
		public boolean belongsTo(Object family)
		{
			// Matching on the processor class lets callers find, join or cancel all pending
			// occurrence searches through the job manager using that class as the family.
			return family.equals(MarkOccurrencesProcessor.class);
		}
        
        @Override
		protected IStatus run(IProgressMonitor monitor) 
		{	
        	// With no editor there is nowhere to put annotations, so the job ends without touching
        	// the model or fAnnotations.
        	if (fEditor == null)
        		return Status.OK_STATUS;
        	
        	IOccurrence[] results = new IOccurrence[0];
        	
        	// Project lookup and the index query must run under the shared code-model lock; the
        	// annotation work below runs outside it.
        	synchronized (CMFactory.getLockObject())
            {	 
            	if (fScope.getPath() != null) 
	        	{
					IProject project = CMFactory.getManager().getProjectForFile(fScope.getPath());
					
					if (project != null) 
					{
						ISearchIndex index = (ISearchIndex) project.getIndex("searchIndex"); //$NON-NLS-1$
					
						Collector coll = new Collector();
						// A null link leaves results as the empty array, so the job goes on to
						// replace the old annotations with none.
						if (fLink != null)
						{
							index.getOccurrences(fLink, fScope, SearchFilter.ALL_OCCURRENCES, coll);
					    	results = coll.getResults();
						}
					}
					else // project was null
		        	{ 
		    			// A file with no project is logged, and when assertions are enabled it
		    			// also fails the assertion; results stay empty.
		    			String msg = "CM manager returned null project for " + fScope.getPath(); //$NON-NLS-1$
		    			ASCorePlugin.log(msg, null);
		    			assert false: msg;
		    		}
	        	}
            }
            
        	// sort the occurrences by their start offset
            Arrays.sort(results, new Comparator<IOccurrence>()
        	{
				@Override
				public int compare(IOccurrence o1, IOccurrence o2) 
				{
					// Orders ascending by start offset, so for hits at 40, 12 and 25 the
					// annotations are built as 12, 25, 40.
					if (o1.getStart() > o2.getStart())
						return 1;
					
					if (o1.getStart() < o2.getStart())
						return -1;
					
					return 0;
				}
        	});
            
            // Without a path there is no file extension to pick a document provider from, so
            // existing annotations are left in place.
            if (fScope.getPath() == null)
            	return Status.OK_STATUS;
            
            IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(fScope.getPath().getFileExtension());
            IAnnotationModel model = provider.getAnnotationModel(fEditor.getEditorInput());
            // No annotation model means nothing can be shown, and fAnnotations stays as it was.
            if (model == null)
            	return Status.OK_STATUS;
            // Keys are the new annotations and values their ranges; this is the shape
            // replaceAnnotations expects, and the key set later becomes fAnnotations.
            final HashMap<Annotation, Position> map = new HashMap<Annotation, Position>(results.length);            
            
            IFlexDocument currentActiveDocument = fEditor.getCurrentActiveDocument();
            if (currentActiveDocument != null) {
                for (int i = 0; i<results.length; i++)
    			{
                	try {
					// The annotation text is the occurrence's own source text, read from the
					// editor's document; a hit whose range no longer fits the document throws and
					// is skipped.
					String text = currentActiveDocument.get(results[i].getStart(), results[i].getLength());
					Annotation annotation = new Annotation(AS_OCCURENCES_TYPE_ID, false, text);
					map.put(annotation, new Position(results[i].getStart(), results[i].getLength())); 
                	} catch (BadLocationException e) {
                		// skip occurrences outside the document
                	}
    			}            
            }
            
    	    // Annotation models are changed on the UI thread; syncExec blocks this job until the
    	    // swap is done.
    	    Display.getDefault().syncExec(new Runnable() 
    		{
				@Override
				public void run() 
				{
					// Models without the extension interface need the old annotations removed one
					// by one before the new ones are added; the extension swaps both in one call.
					if (!(model instanceof IAnnotationModelExtension))
				    {
				    	// need to clear out the old markers
				    	removeMarkers(fEditor);
				    	
				    	Iterator<?> it = map.keySet().iterator();
				        while (it.hasNext())
				        {
				        	Object key = it.next();
				            model.addAnnotation((Annotation) key, map.get(key));
				        }
				    }
    				else {
					((IAnnotationModelExtension) model).replaceAnnotations(fAnnotations, map);
    				}
				    // Records what was just installed so the next search or removeMarkers removes
				    // exactly these annotations.
				    fAnnotations = map.keySet().toArray(new Annotation[0]);
				}
    		});	
			
		    return Status.OK_STATUS;
		}
    	
    };
	
    /**
     * Annotations currently shown for this processor; read and replaced only inside UI-thread
     * runnables.
     */
    public Annotation[] fAnnotations = new Annotation[0];
    /**
     * Annotation type given to every occurrence marker.
     */
    private static final String AS_OCCURENCES_TYPE_ID = "com.adobe.flexide.as.core.occurencesType"; //NON-NLS-1$
		
	/**
	 *  Null the array of annotations and remove them from the model
	 */
	public void removeMarkers(final AbstractFlexEditor editor)
	{
		// Runs on the UI thread, like the job's update, so removal and installation of markers do
		// not interleave.
		Display.getDefault().syncExec(new Runnable()
		{

			@Override
			public void run() 
			{
				IDocumentProvider provider = editor.getDocumentProvider();
		        if (provider != null) 
		        {
		        	IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput());
		        	
		            
		            if (!(model instanceof IAnnotationModelExtension)) 
		            {
		                for (int i= 0;i< fAnnotations.length;i++) 
		                {
		                    model.removeAnnotation(fAnnotations[i]);
		                }
		            } 
		            else {
		                ((IAnnotationModelExtension)model).replaceAnnotations(fAnnotations, null);
		            }
		        }
		        // Cleared even when the editor has no document provider, so a later search never
		        // tries to remove these annotations again.
		        fAnnotations = new Annotation[0];
			}
			
		});
		
		
	}
	
	/**
	 * Resolves what the caret at offset refers to and, when there is a definition, starts an
	 * occurrence search; it returns without scheduling when there is no project, no link, or the
	 * caret is on super.
	 */
	public void addMarkersForReferences(final int offset, final AbstractFlexEditor editor)
    {
    	IFlexDocument activeDocument = editor.getCurrentActiveDocument();
        
  
    	final IDefinitionLink link;
    	synchronized (CMFactory.getLockObject())
        {
	    	if (activeDocument instanceof IASDataProvider)
	        {
	            // Example: with the caret at 10 just before the identifier foo, the character at
	            // 10 is an identifier part, so 11 is used and the containing node is foo rather
	            // than what precedes it.
	            int adjustedOffset = offset;
	            try {
	            char followingChar = activeDocument.getChar(offset);
	            // adjust the offset so we get a proper containing nodes
	            if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(followingChar))
	      
	            	adjustedOffset++;
	            
	            } catch (BadLocationException e) {
	            	// do nothing
	            }
	            
                IProject project = CMFactory.getManager().getProjectForDocument(activeDocument);
                
                // Without a project no offset information or search index is available, so nothing
                // is scheduled.
                if (project == null)
                	return;
	                        
				ASOffsetInformation info = OffsetInformationFactory.createASOffsetInformation(project,
				                                                                     activeDocument.getLocation().toOSString(),
				                                                                     adjustedOffset);
				if (info != null)
				{
					IASNode containingNode = info.getContainingNode();
					// Occurrences of super are not marked.
					if (containingNode instanceof IIdentifierNode && 
						((IIdentifierNode)containingNode).getName().equals("super")) //$NON-NLS-1$
						return;
				}
				
	        }
		    // The link is looked up at the caret offset as given; the adjusted offset is used only
		    // for the super check.
		    link = LookupManager.Instance().getDefinitionLink((IASModel)activeDocument, offset);
            
		    if (link == null)
		    	return;
        }
    	
        // The search scope is only the active document's file.
        Job findJob = new ReferenceSearcher(Messages.getString("MarkReferencesProcessor.Occurences"),  //$NON-NLS-1$
        		editor,
        		link,
        		SearchScope.createFileScope(activeDocument.getLocation()));
        
        // Runs as a hidden system job, so no progress dialog appears for each caret move.
        findJob.setUser(false);
        findJob.setSystem(true);

        findJob.setPriority(Job.SHORT);
        // A rule on the workspace root conflicts with every resource rule, so this job never runs
        // at the same time as jobs that lock workspace resources.
        findJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().createRule(
            ResourcesPlugin.getWorkspace().getRoot()));
        findJob.schedule();
    }
	

}
