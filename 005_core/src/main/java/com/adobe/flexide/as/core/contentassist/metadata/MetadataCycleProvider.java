/*
 * Supplies the two proposal cycles for metadata content assist: one with the default proposals for
 * the context and one with all metadata. The list is built once per instance in the constructor,
 * and each iterator handed out walks these same cycles through this provider.
 */
package com.adobe.flexide.as.core.contentassist.metadata;

import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexide.as.core.contentassist.Messages;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;

import java.util.LinkedList;
import java.util.List;

public class MetadataCycleProvider implements IProposalCycleProvider
{
    /**
     * Identifier of the first cycle; the second cycle is identified by "all".
     */
    public static final String CONTEXT = "context";

    private List<ProposalCycle> fCycles;

    public MetadataCycleProvider(ContextType contextType)
    {
        ProposalCycle context = new ProposalCycle(CONTEXT, Messages
                .getString("MetadataProposalCycle.DefaultProposals"), null); //$NON-NLS-1$

        ProposalCycle all = new ProposalCycle("all", Messages.getString("MetadataProposalCycle.AllMetadata"), null); //$NON-NLS-1$ //$NON-NLS-2$

        // The order of insertion is the cycle order that getCycles returns, so the context cycle
        // is always at index 0 and the count is always two.
        fCycles = new LinkedList<ProposalCycle>();
        fCycles.add(context);
        fCycles.add(all);
    }

    public List<? extends ProposalCycle> getCycles()
    {
        return fCycles;
    }

    public int getNumberOfCycles()
    {
        return fCycles.size();
    }

    public ProposalCycleIterator getIterator()
    {
        return new ProposalCycleIterator(this);
    }
}
