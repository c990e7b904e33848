package com.adobe.flexide.editorcore.contentassist;

/**
 * Decides which proposals belong to a proposal cycle; a proposal set only keeps the proposals the
 * filter of the current cycle accepts.
 */
public interface IProposalFilter
{
    /**
     * @return true if the proposal is to be shown.
     */
    boolean accept(IFlexCompletionProposal proposal);
}
