/*
 * Holds one typed region of text: the offset and length come from the platform Position, plus a
 * type id and the partition's index within the partitioner's cache. Both constructors clamp
 * negative offsets and lengths to zero, and indexes can be shifted by a delta when neighbouring
 * partitions are added or removed.
 */
package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flexbuilder.editors.derived.document.IPositionAdapter;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;

public abstract class Partition extends Position implements IPartition, IPositionAdapter, ITypedRegion {

    private int fPosition;

    private int fEndPosition;

    protected int fTypeID;

    public Partition(int offset, int length, int position, int typeID) {
        this.offset = checkBounds(offset);
        this.length = checkBounds(length);
        fTypeID = typeID;
        fPosition = position;
    }

    /**
     * Leaves the partition index at its default of 0 until setPartitionIndex is called.
     */
    public Partition(int offset, int length, int typeID) {
        this.offset = checkBounds(offset);
        this.length = checkBounds(length);
        fTypeID = typeID;
    }

    @Override
    public void setPartitionIndex(int position) {
        fPosition = position;
    }

    public void setEndPositionIndex(int position) {
        fEndPosition = position;
    }

    /**
     * Adds a signed delta, so an index of 5 adjusted by -2 becomes 3.
     */
    @Override
    public void adjustPartitionIndex(int adjust) {
        fPosition += adjust;
    }

    @Override
    public int getPartitionIndex() {
        return fPosition;
    }

    public int getEndPositionIndex() {
        return fEndPosition;
    }

    @Override
    public void setTypeID(int id) {
        fTypeID = id;
    }

    @Override
    public int getTypeID() {
        return fTypeID;
    }

    /**
     * Adds to the current length rather than replacing it; a negative argument shrinks it.
     */
    public void adjustLength(int length) {
        this.length += length;

    }

    public void adjustOffset(int length) {
        offset += length;

    }

    /**
     * Returns null by default, so callers that look up an adapter here get nothing unless a
     * subclass overrides it.
     */
    @Override
    public Object getAdapter(Class clazz) {
        return null;
    }

    /**
     * Clamps negative input to zero, so an offset of -3 is stored as 0.
     */
    private final int checkBounds(int in) {
        if (in < 0)
            return 0;

        return in;
    }
}
