package com.adobe.flexide.editorcore.contentassist;

/**
 * A completion processor whose proposals can be cycled through proposal cycles: it is given the
 * state of each content assist request and provides the cycles.
 */
public interface ICyclingCompletionProcessor
{
    /**
     * @return the state of the current content assist request.
     */
    FlexProposalState getProposalState();

    /**
     * Sets the state of the content assist request about to be computed.
     */
    void setProposalState(FlexProposalState state);

    /**
     * @return the provider of the cycles of this processor's proposals.
     */
    IProposalCycleProvider getCycleProvider();
}
