package com.adobe.flexide.editorcore.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * A completion processor that can be asked whether it has proposals before they are shown: the
 * proposals computed to answer hasCompletionProposals are kept, and the next computeCompletionProposals
 * for the same viewer and offset returns them instead of computing them again.
 * <p>
 * Subclasses call super.computeCompletionProposals first and use its result when it is not empty,
 * and call clearCache once they are done with a request.
 */
public abstract class AbstractCachingCompletionProcessor implements IContentAssistProcessor,
        IFlexContentAssistProcessorExtension
{
    private static final ICompletionProposal[] NO_PROPOSALS = new ICompletionProposal[0];

    /**
     * The state of the content assist request being computed.
     */
    protected FlexProposalState fState;

    private ICompletionProposal[] fCachedProposals;

    private ITextViewer fCachedViewer;

    private int fCachedOffset = -1;

    /**
     * @return the proposals kept for this viewer and offset (they are then forgotten), or an empty
     *         array if none are kept.
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {
        if (fCachedProposals != null && fCachedViewer == viewer && fCachedOffset == offset)
        {
            ICompletionProposal[] proposals = fCachedProposals;
            clearCache();
            return proposals;
        }
        return NO_PROPOSALS;
    }

    /**
     * Computes the proposals at the offset and keeps them for the next computeCompletionProposals at
     * the same offset.
     * 
     * @return true if there is at least one proposal
     */
    public boolean hasCompletionProposals(ITextViewer viewer, int offset)
    {
        clearCache();
        ICompletionProposal[] proposals = computeCompletionProposals(viewer, offset);
        if (proposals == null || proposals.length == 0)
        {
            return false;
        }
        fCachedProposals = proposals;
        fCachedViewer = viewer;
        fCachedOffset = offset;
        return true;
    }

    /**
     * Forgets the kept proposals.
     */
    public void clearCache()
    {
        fCachedProposals = null;
        fCachedViewer = null;
        fCachedOffset = -1;
    }

    /**
     * @return the state of the current content assist request
     */
    public FlexProposalState getProposalState()
    {
        return fState;
    }

    /**
     * Sets the state of the content assist request about to be computed.
     */
    public void setProposalState(FlexProposalState state)
    {
        fState = state;
    }
}
