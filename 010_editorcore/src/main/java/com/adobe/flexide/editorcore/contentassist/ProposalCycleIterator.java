package com.adobe.flexide.editorcore.contentassist;

import java.util.List;

/**
 * Goes round the cycles of a provider: it starts on the first cycle and, after the last one,
 * starts again with the first. The provider's list is read on each call, so cycles enabled or
 * disabled meanwhile are taken into account.
 */
public class ProposalCycleIterator
{
    private final IProposalCycleProvider fProvider;

    /**
     * Position in the provider's list; taken modulo the list size when read, so it stays usable
     * when the list shrinks.
     */
    private int fIndex = 0;

    /**
     * @param provider provider of the cycles to go round
     */
    public ProposalCycleIterator(IProposalCycleProvider provider)
    {
        fProvider = provider;
    }

    /**
     * @return the current cycle, or null if the provider has no cycles
     */
    public ProposalCycle getCurrent()
    {
        List<? extends ProposalCycle> cycles = fProvider.getCycles();
        if (cycles.isEmpty())
        {
            return null;
        }
        return cycles.get(fIndex % cycles.size());
    }

    /**
     * Moves to the next cycle, back to the first one after the last.
     * 
     * @return the new current cycle, or null if the provider has no cycles
     */
    public ProposalCycle next()
    {
        List<? extends ProposalCycle> cycles = fProvider.getCycles();
        if (cycles.isEmpty())
        {
            return null;
        }
        fIndex = (fIndex % cycles.size() + 1) % cycles.size();
        return cycles.get(fIndex);
    }
}
