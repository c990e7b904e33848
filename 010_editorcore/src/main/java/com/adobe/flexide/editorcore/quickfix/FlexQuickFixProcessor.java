/*
 * Builds Eclipse marker resolutions for Flex compiler problem markers by asking the quick fix
 * providers registered with FlexCorrectionProcessor for proposals and wrapping each one in a
 * FlexResolution. The problem id comes from the marker's "flexCompilerError" attribute.
 * getResolutions first calls hasResolutions, so only markers with a character range and a provider
 * that can fix the id produce anything. The document is taken from the code model when it holds
 * one, otherwise from a document provider. The problem range is taken from the annotation model
 * when a matching annotation exists, so it follows the annotation's tracked position.
 */
package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flash.compiler.problems.ProblemID;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;

public class FlexQuickFixProcessor implements IMarkerResolutionGenerator2 {
    
    /**
     * Returns an empty array, not null, when the marker has no resolutions, is not on a file, or
     * no document can be found. Otherwise it holds one FlexResolution per proposal, in the order
     * collectCorrections sorted them: higher relevance first, then by display string.
     */
    public IMarkerResolution[] getResolutions(IMarker marker) {
        ArrayList<IMarkerResolution> resolutions = new ArrayList<IMarkerResolution>();
        if (hasResolutions(marker)) {
            ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
            IResource resource = marker.getResource();
            if (resource instanceof IFile) {
                IEditorInput editorInput = new FileEditorInput((IFile)resource);
                IDocument document = getDocument((IFile)resource);
                if (document != null) {
                    FlexCorrectionProcessor.collectCorrections(document, findProblemLocation(editorInput, marker), proposals);
                    for (ICompletionProposal proposal : proposals) {
                        resolutions.add(new FlexResolution(proposal));
                    }
                }
            }
        }
        return resolutions.toArray(new IMarkerResolution[0]);
    }
    
    /**
     * Searches the editor input's annotation model for the marker annotation that belongs to this
     * marker and builds the location from that annotation's position, so offset 40 and length 5
     * become start 40 and end 45. If there is no model, no matching annotation or no position, or
     * reading the attribute fails, it falls back to the marker's own character range.
     */
    private static IProblemLocation findProblemLocation(IEditorInput input, IMarker marker) {
        IAnnotationModel model = getAnnotationModel(input);
        if (model != null) {
            Iterator<Annotation> iter= model.getAnnotationIterator();
            while (iter.hasNext()) {
                Annotation curr= iter.next();
                if (curr instanceof MarkerAnnotation) {
                    MarkerAnnotation annot= (MarkerAnnotation) curr;
                    if (marker.equals(annot.getMarker())) {
                        Position pos= model.getPosition(annot);
                        if (pos != null) {
                            ProblemID problemID = null;
                            try {
                                Object attribute = marker.getAttribute("flexCompilerError");
                                if (attribute instanceof String) {
                                    problemID = ProblemID.valueOf((String)attribute);
                                }
                                return new ProblemLocation((IFile)marker.getResource(), pos.getOffset(), pos.getOffset() + pos.getLength(), problemID);
                            } catch (CoreException e) {
                                GlobalLog.log(e.getLocalizedMessage());
                            }
                        }
                    }
                }
            }
        }
        return new ProblemLocation(marker);
    }
    
    /**
     * Yields null when the marker lacks the attribute, holds a non-String value, or the attribute
     * read fails.
     */
    private ProblemID getProblemId(IMarker marker) {
        ProblemID problemId = null;
        try {
            Object attribute = marker.getAttribute("flexCompilerError");
            if (attribute instanceof String) {
                problemId = ProblemID.valueOf((String)attribute);
            }
        } catch (CoreException e) {
            GlobalLog.log(e.getLocalizedMessage());
        }
        return problemId;
    }
    
    /**
     * Prefers the code model's document for the file's location, read while holding the code model
     * lock; that result is used only if it is also an IDocument.
     */
    private IDocument getDocument(IFile file) {
        synchronized (CMFactory.getLockObject()) {
            IDocumentSpecification document = CMFactory.getCodeChangeProxy().getDocumentForPath(file.getLocation());
            if (document != null && document instanceof IDocument) {
                return (IDocument) document;
            }
        }
        // Fall back to a document provider.
        IEditorInput editorInput = new FileEditorInput(file);
        // The fallback provider is chosen by file extension. When it has no document yet for this
        // input, it is connected and asked again, and a failed connect yields null.
        IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(file.getFileExtension());
        if (provider != null) {
            IDocument document = provider.getDocument(editorInput);
            if (document == null) {
                // Try and connect the document provider.
                try {
                    provider.connect(editorInput);
                    document = provider.getDocument(editorInput);
                    return document;
                } catch (CoreException e) {
                    GlobalLog.log(e.getLocalizedMessage(), e);
                }
                return null;
            }
            return document;
        }
        return null;
    }
    
    private static IAnnotationModel getAnnotationModel(IEditorInput editorInput) {
        DocumentProviderRegistry dpr = DocumentProviderRegistry.getDefault();
        if (dpr != null) {
            IDocumentProvider dp = dpr.getDocumentProvider(editorInput);
            if (dp != null) {
                return dp.getAnnotationModel(editorInput);
            }
        }
        return null;
    }
    
    public boolean hasResolutions(IMarker marker) {
        // A start of -1 means the marker carries no character range, so there is no location to
        // select or fix.
        int start = MarkerUtilities.getCharStart(marker);
        if (start == -1) {
            return false;
        }
        return FlexCorrectionProcessor.hasCorrections(getProblemId(marker));
    }
}
