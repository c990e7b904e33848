/*
 * Draws state overlay annotations in an MXML editor whenever the user stops typing. connect
 * registers this object as a done-typing listener and creates a StateOverlayProcessor. Each
 * doneTyping calls updateOverlays, which schedules a background StateCollector job for the
 * editor's visualized state. The job asks the processor for the ranges, turns each into an
 * annotation, and swaps it into the editor's annotation model in place of the previous set.
 * fAnnotations holds the currently installed annotations and is shared between removeMarkers and
 * the job. The volatile fUpdating flag lets at most one job be pending at a time.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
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
import org.eclipse.ui.texteditor.IDocumentProvider;

public class StateOverlayPresenter implements IDoneTypingListener
{

    /**
     * Background job that rebuilds the overlay annotations for one editor and one state, both
     * captured when the job was scheduled.
     */
    private final class StateCollector extends Job
    {
        private AbstractFlexEditor fEditor;
        private String fActiveState;

        private StateCollector(String name, String activeState, AbstractFlexEditor editor)
        {
            super(name);
            fEditor = editor;
            fActiveState = activeState;

        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            try
            {
                // If disconnect has already cleared the processor, or the state or document is not
                // eligible, any earlier overlays are removed instead.
                if ((fProcessor == null) || !fProcessor.canCreateOverlays(fEditor, fActiveState))
                {
                    removeMarkers(fEditor);
                    return Status.OK_STATUS;
                }

                // The cast holds because canCreateOverlays only returns true for an MXMLDocument.
                MXMLDocument mxmlDoc = (MXMLDocument) fEditor.getCurrentActiveDocument();
                Position[] regions = fProcessor.computeOverlays(mxmlDoc, fActiveState);
                
                IFile file = mxmlDoc.getIFile();
                // Without a backing file the model is left untouched, and fAnnotations keeps the
                // previous set.
                if(file !=null)
                {
                    IDocumentProvider provider = fEditor.getDocumentProvider();

                    IAnnotationModel model = provider.getAnnotationModel(fEditor
                            .getEditorInput());
                    
                    // Each region gets a new Annotation whose text is the covered document text,
                    // keyed to that region's Position.
                    HashMap<Annotation, Position> map = new HashMap<Annotation, Position>(
                            regions.length);
                    if (mxmlDoc != null)
                    {

                        for (int i = 0; i < regions.length; i++)
                        {

                            try
                            {
                                String text = mxmlDoc.get(regions[i].getOffset(),
                                        regions[i].getLength());
                                Annotation annotation = new Annotation(
                                        "com.adobe.flexide.mxml.core.mxml4State",
                                        false, text);
                                map.put(annotation, regions[i]);
                            }
                            catch (BadLocationException e)
                            {
                            }
                        }
                    }
                    // Models without IAnnotationModelExtension need an explicit remove of the old
                    // set followed by one add per entry. Extended models swap the old and new sets
                    // in a single replaceAnnotations call.
                    if (!(model instanceof IAnnotationModelExtension))
                    {
                        removeMarkers(fEditor);
                        
                        Iterator<Annotation> it = map.keySet().iterator();
                        while (it.hasNext())
                        {
                            Object toAdd = it.next();
                            model.addAnnotation((Annotation) toAdd, map
                                    .get(toAdd));
                        }
                        
                    }
                    else
                    {
                        ((IAnnotationModelExtension) model)
                        .replaceAnnotations(fAnnotations, map);
                    }
                    
                    // Records what was just installed, so the next run or removeMarkers can take
                    // exactly these out.
                    fAnnotations = map.keySet().toArray(new Annotation[0]);
                }
                
                return Status.OK_STATUS;
            }
            catch (Exception ex)
            {
                MXMLCorePlugin.log("Unable to update state overlays", ex); //$NON-NLS-1$
            }
            finally
            {
                // Runs on every exit path, including the early return and exceptions. Without it
                // updateOverlays would never schedule another job.
                fUpdating = false;
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Annotations currently in the model that belong to this presenter. It starts empty, so the
     * first replace removes nothing.
     */
    private Annotation[] fAnnotations = new Annotation[0];
    private AbstractFlexEditor fEditor;

    /**
     * Volatile because it is set on the caller's thread and cleared on the job's thread.
     */
    private volatile boolean fUpdating = false;

    private StateOverlayProcessor fProcessor;

    public StateOverlayPresenter()
    {

    }

    public void connect(AbstractFlexEditor editor)
    {
        fEditor = editor;
        fEditor.addDoneTypingListener(this);
        fProcessor = new StateOverlayProcessor();
    }

    /**
     * After this, fEditor is null, and updateOverlays dereferences fEditor without a check.
     */
    public void disconnect()
    {
        if (fEditor != null)
        {
            fEditor.removeDoneTypingListener(this);
        }
        fEditor = null;
        fProcessor = null;
    }

    /**
     * Takes this presenter's annotations out of the model using the same two strategies as the
     * job, with a null addition map for the extended case. fAnnotations is reset even when there
     * is no document provider.
     */
    private void removeMarkers(AbstractFlexEditor editor)
    {
        IDocumentProvider provider = editor.getDocumentProvider();
        if (provider != null)
        {
            IAnnotationModel model = provider.getAnnotationModel(editor
                    .getEditorInput());
            if (!(model instanceof IAnnotationModelExtension))
            {
                for (int i = 0; i < fAnnotations.length; i++)
                {
                    model.removeAnnotation(fAnnotations[i]);
                }
            }
            else
            {
                ((IAnnotationModelExtension) model).replaceAnnotations(
                        fAnnotations, null);
            }
        }
        fAnnotations = new Annotation[0];

    }

    /**
     * Requires a prior connect, since fEditor is used directly.
     */
    public void updateOverlays()
    {

        IFlexDocument activeDocument = fEditor.getCurrentActiveDocument();
        // A done-typing event that arrives while a job is pending is dropped, not queued, because
        // fUpdating is still true.
        if (activeDocument != null && fEditor instanceof MXMLCoreEditor && !fUpdating && activeDocument.getIFile() != null)
        {
            fUpdating = true;
            // The visualized state is read now, so the job works on the state shown at scheduling
            // time.
            Job findJob = new StateCollector("States Overlay",((MXMLCoreEditor)fEditor).getVisualizedState(), fEditor); //$NON-NLS-1$
            findJob.setUser(false);
            findJob.setSystem(true);
            // The scheduling rule on the document's file serializes this job against other jobs
            // holding conflicting rules on that resource.
            findJob.setPriority(Job.SHORT);
            findJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory()
                    .createRule(activeDocument.getIFile()));

            findJob.schedule();
        }

    }

    public void doneTyping(IFlexDocument document)
    {
        updateOverlays();
    }

}
