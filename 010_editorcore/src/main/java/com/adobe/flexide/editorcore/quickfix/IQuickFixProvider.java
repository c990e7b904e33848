package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flash.compiler.problems.ProblemID;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Registered through FlexCorrectionProcessor.addQuickFixProvider. canFix decides whether a marker
 * offers resolutions at all and may receive null. getProposals should return an empty array rather
 * than null, because its result goes through Arrays.asList.
 */
public interface IQuickFixProvider {
    /**
     * Returns code completion proposals for the given problem.
     *
     * @param document The current document
     * @param problem The problem detailing the error
     * @return  return an array of <code>ICompletionProposal</code>-valued proposals to fix the
     * problem.
     */
    public ICompletionProposal[] getProposals(IDocument document, IProblemLocation problem);

    /**
     * Returns whether this correction processor can fix the given problem
     * @param problem problem detailing the error.
     * @return returns whether this correction processor can fix the given problem
     */
    public boolean canFix(ProblemID problem);
}
