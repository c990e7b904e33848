package com.adobe.flexide.editorcore.contentassist;

/**
 * What the Flex content assistant asks of a completion processor beyond IContentAssistProcessor.
 */
public interface IFlexContentAssistProcessorExtension
{
    /**
     * @return the characters that, typed while the proposals are shown, compute the proposals again
     *         (for example '(' to go on with the parameters); none for an empty array.
     */
    char[] getImplicitCompletionProposalRequeryChars();

    /**
     * @return the characters that start content assist when nothing is customized, as opposed to
     *         getCompletionProposalAutoActivationCharacters which adds the user's own.
     */
    char[] getDefaultAutoActivationChars();
}
