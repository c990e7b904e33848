/*
 * Checks the editor's document for problems in a background job once typing pauses, and removes
 * the current problem annotations when the "reportProblemsOnType" preference is off. connect
 * stores the editor and registers a job-change listener with the global job manager; disconnect
 * removes the editor and that listener, so the two are meant to be called as a pair. At most one
 * job is tracked at a time. currentJob is set when a job is scheduled, and it is cleared either by
 * the listener when that job finishes or by stopDecoration. While it is set, doneTyping schedules
 * nothing. The same annotation holder is handed to every job and also read on the preference-off
 * path.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.ui.texteditor.IDocumentProvider;

/*
 Reports problems in the editor once the user has stopped typing, so that
 annotations are not updated on every keystroke.
 */
public class LiveErrorDecorator implements IDoneTypingListener
{
    // Id used to identify the unknown type annotations.
    public static final String UNKNOWN_ANNOTATION = "com.adobe.flexide.as.core.definition.unknownType"; //$NON-NLS-1$
    
    /**
     * Nature id of projects that are skipped: doneTyping schedules no job for files in such a
     * project.
     */
    public static final String FLASHPRO_NATURE_ID = "com.adobe.flexbuilder.flashbridge.flashpronature"; //$NON-NLS-1$
    
    // editor for which we are providing the data.
    private AbstractFlexEditor fEditor;
    /**
     * Inner holder shared with each scheduled job; it reads the outer fEditor, so it reports null
     * after disconnect.
     */
    private IUnknownTagDataModel fAnnotationData = new AnnotationData();
    
    /**
     * Passed unchanged to every job; nothing in this class assigns it, and being protected it can
     * be set by subclasses.
     */
    protected INodeValidator fNodeValidator;
    
    private class AnnotationData implements IUnknownTagDataModel
    {
        private Annotation[] fAnnotations;

        @Override
        public AbstractFlexEditor getEditor()
        {
            return fEditor;
        }

        @Override
        public Annotation[] getCurrentAnnotations()
        {
            return fAnnotations;
        }

        @Override
        public void setCurrentAnnotations(Annotation[] annotations)
        {
            fAnnotations = annotations;
        }
    }
    
    /**
     * Non-null while a scheduled job has not yet finished or been cancelled, which blocks new jobs
     * from being scheduled.
     */
    Job currentJob = null;

    public void connect(AbstractFlexEditor editor)
    {
    	fEditor = editor;
        
        // Created once and reused, so a later disconnect removes the same instance that connect
        // added.
        if (fJobChangeListener == null) {
        	fJobChangeListener = new JobListener();
        }
        Job.getJobManager().addJobChangeListener(fJobChangeListener);
    }
    
    public AbstractFlexEditor getEditor() {
		return fEditor;
	}

	public void disconnect()
    {
    	if (fEditor != null)
    	{
    		// connect does not register this listener, so the registration happens wherever the
    		// decorator is attached to the editor.
    		fEditor.removeDoneTypingListener(this);
    	}
    	
        fEditor = null;
		
        Job.getJobManager().removeJobChangeListener(fJobChangeListener);
	}
    
    /**
     * @see com.adobe.flexide.editorcore.editor.IDoneTypingListener#doneTyping(com.adobe.flexide.editorcore.document.IFlexDocument)
     */
    public void doneTyping(IFlexDocument document)
    {
    	// The two-argument version does not use the dirty region, so passing null changes nothing.
    	doneTyping(document, null);
    }
    
	/**
	 * Lets subclasses decide whether a node should be validated based on
	 * its position. By default every node is validated.
	 */
	public boolean validateNodePosition(IIdentifierNode node)
	{
		return true;
	}
	
	/**
	 * @see com.adobe.flexide.editorcore.editor.IDoneTypingListener#doneTyping(com.adobe.flexide.editorcore.document.IFlexDocument, org.eclipse.jface.text.reconciler.DirtyRegion)
	 */
	public void doneTyping (IFlexDocument document, DirtyRegion changeRegion)
	{
		if (document == null)
			return;
		
		// Read on every pause, so switching the preference off takes effect the next time typing
		// stops.
		boolean enabled = EditorCore.getDefault().getPreferenceStore().getBoolean("reportProblemsOnType"); //$NON-NLS-1$
		if (!enabled) {
		    IAnnotationModel model = null;
			AbstractFlexEditor editor = getEditor();
			if (editor != null)
			{
		        IDocumentProvider provider = editor.getDocumentProvider();
		        model = provider.getAnnotationModel(editor.getEditorInput());
		        // Replacing with null additions removes the annotations the holder currently
		        // records without adding any.
		        if (model instanceof IAnnotationModelExtension) {
		            ((IAnnotationModelExtension)model).replaceAnnotations(((IUnknownTagDataModel) fAnnotationData).getCurrentAnnotations(), null);
		        }
			}
			
			return;
		}

		// A pause that arrives while a job is pending or running is dropped, not queued for later.
		if (currentJob == null) {
			synchronized (CMFactory.getLockObject())
			{
				IProject prj = CMFactory.getManager().getProjectForDocument(document);
	        	if (prj != null)
	        	{
					IFile file = document.getIFile();
					try
					{
						if (file != null) 
						{
							org.eclipse.core.resources.IProject project = file.getProject();
							// isAccessible is tested first because Eclipse's hasNature throws
							// CoreException for a project that does not exist or is not open.
							if (project.isAccessible() && !project.hasNature(FLASHPRO_NATURE_ID))
							{					
								Job job = new LiveErrorProcessor("RealTimeErrorProcessor", document, fAnnotationData, fNodeValidator);
								// A system job with DECORATE priority stays out of the progress UI
								// and runs after higher-priority work; it starts after a 300 ms
								// delay.
								job.setUser(false);
								job.setSystem(true);
								job.setPriority(Job.DECORATE);
								job.schedule(200+100);
								currentJob = job;													
							}
						}
					}	
					catch (CoreException ex)
					{
						ASCorePlugin.log("Problem checking project nature", ex);
					}
	        	}
			}
        }

	}
	
	private class JobListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			// done fires for every job in the workbench, so only the job this decorator scheduled
			// is matched, by identity.
			if(currentJob == event.getJob())
				currentJob = null;
		}

	}
	private IJobChangeListener fJobChangeListener;

	public void stopDecoration() {
		// With no editor, no viewer or a non-Flex document, the method returns without cancelling
		// the pending job.
		if(getEditor()==null || getEditor().getViewer()==null)
			return;
		IDocument document = getEditor().getViewer().getDocument();
        if(!(document instanceof IFlexDocument))
            return;
		if (currentJob != null) {
			// cancel may only request a stop for a running job; once currentJob is null, the later
			// done event for that job no longer matches and is ignored.
			currentJob.cancel();
			currentJob = null;
		}
	}

}
