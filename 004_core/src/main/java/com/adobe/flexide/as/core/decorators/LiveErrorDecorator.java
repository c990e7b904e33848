/*
 * Starts a background LiveErrorProcessor job for a document each time typing is done, or, when the
 * reportProblemsOnType preference is off, clears the annotations recorded last. One job per
 * document is tracked by weak reference, and a new job is started only when none is tracked, the
 * old one was collected, or it ended with an OK or cancel status. The inner AnnotationData object
 * is handed to every job to hold the current annotations and expose the connected editor.
 * stopDecoration cancels the tracked job for the editor's document.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.texteditor.IDocumentProvider;

@SuppressWarnings({ "restriction", "unchecked" })
public class LiveErrorDecorator implements IDoneTypingListener
{
	public static final String UNKNOWN_ANNOTATION = "com.adobe.flexide.as.core.definition.unknownType"; //$NON-NLS-1$
	public static final String UNKNOWN_MARKER = "com.adobe.flexide.as.core.unknown"; //$NON-NLS-1$

	private AbstractFlexEditor fEditor;
	// Passed to each new processor job; it is not assigned here, so it is null unless a subclass
	// sets it.
	protected INodeValidator fNodeValidator;

	// Weak values let a finished job be garbage collected, which the scheduling check treats the
	// same as having no job.
	Map<IFlexDocument, WeakReference<Job>> currentJobs = new HashMap<IFlexDocument, WeakReference<Job>>();
	private IUnknownTagDataModel fAnnotationData = new AnnotationData();
	
	public void connect(AbstractFlexEditor editor)
	{
		fEditor = editor;
	}
    
    public AbstractFlexEditor getEditor()
    {
        return fEditor;
    }
	
	public void disconnect()
	{
		if (fEditor != null)
		{
			fEditor.removeDoneTypingListener(this);
		}
		fEditor = null;
	}

	public void doneTyping(IFlexDocument document)
	{
		doneTyping(document, null);
	}

	// Accepts every node; subclasses can narrow this.
	public boolean validateNodePosition(IIdentifierNode node)
	{
		return true;
	}

    /**
     * We are not currently handling clicks on the error markers.  This is empty.
     */
	public void mouseDoubleClick(MouseEvent e)
	{
	}

	/**
     * We are not currently handling clicks on the error markers.  This is empty.
	 */
	public void mouseDown(MouseEvent e)
	{
	}

	public void doneTyping(IFlexDocument document, DirtyRegion dirtyRegion)
	{
        
        // With the preference off, the annotations stored in fAnnotationData are replaced with
        // nothing, and only on models that support IAnnotationModelExtension.
        if(!(EditorCore.getDefault().getPreferenceStore().getBoolean("reportProblemsOnType"))){ //$NON-NLS-1$
            IAnnotationModel model = null;
            AbstractFlexEditor editor = getEditor();        
    	    if(editor != null){            
    	        IDocumentProvider provider = editor.getDocumentProvider();
    	        model = provider.getAnnotationModel(editor.getEditorInput());
    	        if(model instanceof IAnnotationModelExtension){
    	            ((IAnnotationModelExtension)model).replaceAnnotations(fAnnotationData.getCurrentAnnotations(), null);
    	        }
    	    }
    	    return;
    	    
        }
        
		boolean scheduleNewChecker = false;
        
		// A job that has not finished has a null result, so no second job starts; only an OK or
		// CANCEL result lets a new job replace the old one.
		Job lastJob = currentJobs.containsKey(document) ? currentJobs.get(document).get() : null;
		if (!currentJobs.containsKey(document) || lastJob == null)
		{
			scheduleNewChecker = true;
		}
		else if(lastJob.getResult() != null && (lastJob.getResult().equals(Status.OK_STATUS) || lastJob.getResult().equals(Status.CANCEL_STATUS)))
		{
			scheduleNewChecker = true;
		}
        
		if (scheduleNewChecker)
		{
			// Runs as a system job at DECORATE priority after a 300 ms delay; the stored reference
			// replaces any earlier one for this document.
			LiveErrorProcessor unknownTagJob = new LiveErrorProcessor("UnknownTagFinder", document, fAnnotationData, fNodeValidator); //$NON-NLS-1$
			unknownTagJob.setUser(false);
			unknownTagJob.setSystem(true);
			unknownTagJob.setPriority(Job.DECORATE);
			unknownTagJob.schedule(300);
			currentJobs.put(document, new WeakReference<Job>(unknownTagJob));
		}
	}

	// Needs a connected editor; removing the entry also lets the next doneTyping schedule a fresh
	// job.
	public void stopDecoration()
	{
		IFlexDocument document = ((IFlexDocument)fEditor.getISourceViewer().getDocument());
		WeakReference<Job> removedJob = currentJobs.remove(document);
		if (removedJob != null)
		{
			Job job = removedJob.get();
			if (job != null)
			{
				job.cancel();
			}
		}
	}
    
    // One instance is shared by all processor jobs; it reads the enclosing fEditor, so it reflects
    // connect and disconnect, and its annotations stay null until a job stores some.
    private class AnnotationData implements IUnknownTagDataModel{
        
        private Annotation[] fAnnotations;
        
        public AnnotationData(){
        
        }
        
        public AbstractFlexEditor getEditor(){
            return fEditor;
        }
        
        public Annotation[] getCurrentAnnotations(){
        	return fAnnotations;
        }
        
        public void setCurrentAnnotations(Annotation[] annotations){
        	fAnnotations = annotations;
        }
    }
}
