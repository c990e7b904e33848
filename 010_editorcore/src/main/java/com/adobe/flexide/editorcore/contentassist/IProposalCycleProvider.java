package com.adobe.flexide.editorcore.contentassist;

import java.util.List;

/**
 * Provides the proposal cycles of an editor, in the order repeated content assist requests go
 * through them.
 */
public interface IProposalCycleProvider
{
    /**
     * @return the cycles in use, in cycling order.
     */
    List<? extends ProposalCycle> getCycles();

    /**
     * @return the number of cycles the provider knows, including any it leaves out of getCycles.
     */
    int getNumberOfCycles();

    /**
     * @return a new iterator over the cycles, on the first cycle.
     */
    ProposalCycleIterator getIterator();
}
