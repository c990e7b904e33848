package com.adobe.flexide.editorcore.contentassist;

import org.eclipse.jface.text.ITextViewer;

/**
 * Told after a proposal has been inserted, to finish the insertion (for example with an import).
 */
public interface IFlexContentAssistantPostProcessListener
{
    void postProcess(ITextViewer viewer, IFlexCompletionProposal proposal);
}
