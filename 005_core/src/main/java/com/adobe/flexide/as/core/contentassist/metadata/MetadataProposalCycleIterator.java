package com.adobe.flexide.as.core.contentassist.metadata;

import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;

/**
 * Iterator over the metadata proposal cycles. Its type tells the metadata completion processor that
 * the proposal state already goes round the metadata cycles, so repeated requests inside a metadata
 * tag keep their place in them instead of starting again.
 */
public class MetadataProposalCycleIterator extends ProposalCycleIterator
{
	public MetadataProposalCycleIterator(IProposalCycleProvider provider)
	{
		super(provider);
	}
}
