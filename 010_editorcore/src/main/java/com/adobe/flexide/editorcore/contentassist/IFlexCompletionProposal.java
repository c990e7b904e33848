package com.adobe.flexide.editorcore.contentassist;

import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;

/**
 * A content assist proposal of the Flex editors: it is matched against what was typed with a name
 * matcher, and tells its content assist delegate when it is inserted.
 */
public interface IFlexCompletionProposal extends ICompletionProposal, ICompletionProposalExtension2,
        ICompletionProposalExtension3, Comparable<ICompletionProposal>
{
    void connect(FlexContentAssistDelegate delegate);

    void disconnect(FlexContentAssistDelegate delegate);

    String getName();

    String getReplacementString();

    boolean isAutoInsertable();

    String getMatcherId();

    IFlexNameMatcher getMatcher();

    boolean matches(IFlexNameMatcher matcher);
}
