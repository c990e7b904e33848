package com.adobe.flexide.editorcore.partitioner;

/**
 * A partition of a document that knows its type and its index in the partitioner's cache.
 */
public interface IPartition
{
    void setPartitionIndex(int index);

    void adjustPartitionIndex(int adjust);

    int getPartitionIndex();

    void setTypeID(int id);

    int getTypeID();
}
