package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;

/**
 * A content assist proposal that inserts a code template; code template completion processors
 * create one for each template that fits.
 */
public interface ICodeTemplateCompletionProposal extends IFlexCompletionProposal
{
}
