package com.adobe.flexide.editorcore.contentassist;

import org.eclipse.jface.text.ITextViewer;

/**
 * Told after a proposal has been inserted, to finish the insertion (for example with an import).
 */
public interface IFlexContentAssistantPostProcessListener
{
    void postProcess(ITextViewer viewer, IFlexCompletionProposal proposal);

    /**
     * @return true if postProcess has something to do for this proposal (for example add its import);
     *         postProcess is only called then.
     */
    boolean hasPostProcessAction(ITextViewer viewer, IFlexCompletionProposal proposal);
}
