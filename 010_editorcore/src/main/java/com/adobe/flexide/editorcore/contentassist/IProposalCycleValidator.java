package com.adobe.flexide.editorcore.contentassist;

/**
 * Tells a proposal state which proposal cycles make sense for the completion being computed.
 */
public interface IProposalCycleValidator
{
    /**
     * @return true if the cycle can be used for the current completion.
     */
    boolean isValidCycle(ProposalCycle cycle);
}
