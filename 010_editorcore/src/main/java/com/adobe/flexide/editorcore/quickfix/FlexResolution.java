/*
 * Wraps one quick fix proposal as a marker resolution whose label, description and image come
 * straight from the proposal. When run, it opens the marker's file, selects the marker's range and
 * applies the proposal through the editor's source viewer. The proposal is applied only when the
 * opened part is a Flex editor.
 */
package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Wraps a completion proposal as an IMarkerResolution. This IMarkerResolution will open the
 * appropriate editor, and applies the proposals to it when run.
 */
public class FlexResolution implements IMarkerResolution2 {
    
    private final ICompletionProposal fProposal;
    private IDocument fDocument;
    
    public FlexResolution(ICompletionProposal proposal) {
        fProposal = proposal;
    }
    
    /**
     * Returns the proposal's display string as the label.
     */
    public String getLabel() {
        return fProposal.getDisplayString();
    }

    /**
     * Opens the marker's file, selects the marker range and applies the code completion proposal.
     */
    public void run(IMarker marker) {
        IEditorPart part = EditorUtility.openIFileInEditor((IFile)marker.getResource());
        int offset = MarkerUtilities.getCharStart(marker);
        int endOffset = MarkerUtilities.getCharEnd(marker);
        ITextEditor editor;
        // A part that is not itself a text editor is asked for a text editor adapter; a null part
        // leaves editor null and skips the selection.
        if (!(part instanceof ITextEditor)) {
            editor = part != null ? (ITextEditor)part.getAdapter(ITextEditor.class) : null;
        } else {
            editor = (ITextEditor)part;
        }
        if (editor != null) {
            // The length is end minus start, so a marker spanning 10 to 18 selects 8 characters.
            editor.selectAndReveal(offset, endOffset - offset);
        }
        if (part != null) {
            part.getEditorInput();
            if (part instanceof IFlexEditor) {
                ISourceViewer viewer = ((IFlexEditor)part).getViewer();
                // Extended proposals are applied with a space as the trigger character, no
                // modifier state and the marker's start as the offset; other proposals are applied
                // directly to the viewer's document.
                if (fProposal instanceof ICompletionProposalExtension2) {
                    ((ICompletionProposalExtension2)fProposal).apply(viewer, ' ', 0, offset);
                } else {
                    fProposal.apply(viewer.getDocument());
                }
            }
        }
    }

    public String getDescription() {
        return fProposal.getAdditionalProposalInfo();
    }
    
    public Image getImage() {
        return fProposal.getImage();
    }
}
