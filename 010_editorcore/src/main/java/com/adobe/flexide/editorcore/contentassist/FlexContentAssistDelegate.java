package com.adobe.flexide.editorcore.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.widgets.Display;

/**
 * Content assist on one text viewer as its proposals see it: the document, the context information of
 * the request, and the listeners that finish an inserted proposal.
 */
public class FlexContentAssistDelegate
{
    private final ITextViewer fViewer;
    private IContextInformation fContextInformation;
    private final List<IFlexContentAssistantPostProcessListener> fListeners = new ArrayList<IFlexContentAssistantPostProcessListener>();

    public FlexContentAssistDelegate(ITextViewer viewer)
    {
        fViewer = viewer;
    }

    public IDocument getDocument()
    {
        return fViewer.getDocument();
    }

    public IContextInformation getContextInformation()
    {
        return fContextInformation;
    }

    public void setContextInformation(IContextInformation contextInformation)
    {
        fContextInformation = contextInformation;
    }

    public void addPostProcessListener(IFlexContentAssistantPostProcessListener listener)
    {
        fListeners.add(listener);
    }

    public void removePostProcessListener(IFlexContentAssistantPostProcessListener listener)
    {
        fListeners.remove(listener);
    }

    /**
     * Called by a proposal once its text is in the document: the listeners that have something to do
     * for the proposal finish it once the insertion is over (the proposal's own rewrite session closed
     * and the caret placed after the text), or at once when there is no display.
     */
    public void proposalInserted(final IFlexCompletionProposal proposal, String text, int offset)
    {
        Display display = Display.getCurrent();
        if (display == null)
        {
            postProcess(proposal);
            return;
        }
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                if (fViewer.getTextWidget() != null && !fViewer.getTextWidget().isDisposed())
                {
                    postProcess(proposal);
                }
            }
        });
    }

    private void postProcess(IFlexCompletionProposal proposal)
    {
        for (IFlexContentAssistantPostProcessListener listener : new ArrayList<IFlexContentAssistantPostProcessListener>(fListeners))
        {
            if (listener.hasPostProcessAction(fViewer, proposal))
            {
                listener.postProcess(fViewer, proposal);
            }
        }
    }
}
