package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.jface.text.Position;

/**
 * Makes the partitions of a language out of the generic ones a partition updater scanned.
 */
public interface IPartitionFactory
{
    /**
     * @return the partition to add to the document in place of the given one.
     */
    Position createPartition(Partition partition);
}
