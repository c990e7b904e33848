/*
 * Keeps the override and implements annotations of one editor up to date. Whenever typing pauses
 * in a BaseASModel document, it schedules a background FunctionOverrideProcessor job that
 * recomputes them. Only one job is tracked at a time: a new job is scheduled only while none is
 * tracked, and a job-manager listener clears the tracked job when it finishes or is cancelled.
 * connect attaches the typing and job listeners and disconnect removes both. The annotations from
 * the last run are kept here so that the next run can replace them in the annotation model.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Adds override and implements annotations to declared functions
 * 
 */
public class FunctionOverrideDecorator implements IDoneTypingListener {

    /**
     * Annotation type given to every FunctionOverrideAnnotation.
     */
    public static final String OVERRIDE_ANNOTATION = "com.adobe.flexide.as.core.function.decoratorType"; //$NON-NLS-1$
    public static final String OVERRIDE_MARKER = "com.adobe.flexide.as.core.function.decorator"; //$NON-NLS-1$

    private AbstractFlexEditor fEditor;

    /**
     * Annotations placed by the latest job run; the next run passes them to replaceAnnotations as
     * the set to remove. Null before the first run.
     */
    private FunctionOverrideAnnotation[] fRememberedAnnotations;
    private Job currentJob;
    private IJobChangeListener fJobChangeListener;

    @Override
    public void connect(AbstractFlexEditor editor) {
        fEditor = editor;
        fEditor.addDoneTypingListener(this);

        // The listener is created once per decorator and reused when connecting again. It is
        // registered with the global job manager, so it hears about every job and filters by
        // identity.
        if (fJobChangeListener == null) {
            fJobChangeListener = new JobListener();
        }
        Job.getJobManager().addJobChangeListener(fJobChangeListener);
    }

    @Override
    public void disconnect() {
        if (fEditor != null) {
            fEditor.removeDoneTypingListener(this);
        }
        fEditor = null;
        Job.getJobManager().removeJobChangeListener(fJobChangeListener);
    }

    @Override
    public void doneTyping(IFlexDocument document) {
        // The model stays null when no editor is connected; the job then skips the model update
        // but still records its annotations.
        IAnnotationModel model = null;
        if (document instanceof BaseASModel) {
            if (fEditor != null) {
                IDocumentProvider provider = fEditor.getDocumentProvider();
                model = provider.getAnnotationModel(fEditor.getEditorInput());
            }
            // While a job is pending or running, this pause is ignored, not queued. Edits made
            // during a run are only picked up at the first done-typing event after that job ends.
            if (currentJob == null) {
                IProject project = null;
                synchronized (CMFactory.getLockObject()) {
                    project = document.getProject();
                }
                if (project != null) {
                    IFile file = document.getIFile();
                    // Skips documents that have no workspace file or whose project is not
                    // accessible.
                    if (file != null && file.getProject().isAccessible()) {
                        Job tagJob = new FunctionOverrideProcessor("FunctionOverrideProcessor", document, model, this); //$NON-NLS-1$
                        // A non-user system job at decorate priority, scheduled to start no sooner
                        // than 300 ms from now.
                        tagJob.setUser(false);
                        tagJob.setSystem(true);
                        tagJob.setPriority(Job.DECORATE);
                        tagJob.schedule(300);
                        currentJob = tagJob;
                    }
                }
            }
        }
    }

    @Override
    public void stopDecoration() {
        // Cancels the tracked job only when the viewer's document is an IFlexDocument; otherwise
        // it returns early and the job keeps running.
        if (fEditor != null && fEditor.getViewer() != null) {
            Object doc = fEditor.getViewer().getDocument();
            if (!(doc instanceof IFlexDocument)) {
                return;
            } else if (currentJob != null) {
                currentJob.cancel();
                currentJob = null;
            }
        }
    }

    /**
     * Creates a new FunctionOverrideAnnotation
     * 
     * @param superClass
     *            The type that declares the function
     * @param superFunction
     *            The overriding or implementing function
     * @param isInterface
     *            True if the function implements an interface function,
     *            false if it overrides an inherited one
     */
    protected FunctionOverrideAnnotation createAnnotation(ITypeDefinition superClass,
            IFunctionDefinition superFunction, boolean isInterface) {
        return new FunctionOverrideAnnotation(superClass, superFunction, isInterface);
    }

    /**
     * @return the last annotations created by this decorator
     */
    public FunctionOverrideAnnotation[] getRememberedAnnotations() {
        return fRememberedAnnotations;
    }

    public void setRememberedAnnotations(FunctionOverrideAnnotation[] rememberedAnnotations) {
        this.fRememberedAnnotations = rememberedAnnotations;
    }

    /**
     * Job listener used so we know when current job is cancelled or finished
     */
    private class JobListener extends JobChangeAdapter {
        public void done(IJobChangeEvent event) {
            // Compared by identity, so when any other job finishes, currentJob is left alone. This
            // includes a cancelled job that stopDecoration already dropped while a newer one is
            // tracked.
            if (currentJob == event.getJob()) {
                currentJob = null;
            }
        }
    }
}
