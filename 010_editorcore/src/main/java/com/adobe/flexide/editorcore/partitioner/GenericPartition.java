package com.adobe.flexide.editorcore.partitioner;

/**
 * A partition of a language whose text may open and close with delimiters (comment markers, quotes):
 * it knows the region of its opening and of its closing delimiter, so that an updater can tell an
 * edit that touches a delimiter, and whether a string partition is single quoted.
 */
public abstract class GenericPartition extends Partition
{
    /**
     * True when the partition is a string quoted with single quotes.
     */
    public boolean isSingleQuote;

    /**
     * The opening delimiter, kept as its distance from the partition's offset and its length, so that
     * it follows the partition when the position updater moves it.
     */
    private int fStartRegionOffset;
    private int fStartRegionLength;

    /**
     * The closing delimiter, kept as the distance from its start to the partition's end and its
     * length, so that it follows the end when the partition grows or shrinks.
     */
    private int fStopRegionOffset;
    private int fStopRegionLength;

    /**
     * Both delimiter regions start empty.
     *
     * @param offset offset of the partition
     * @param length length of the partition
     * @param state state of the scanner the partition was made in; every caller passes 0, and it is
     *            not kept
     * @param typeID type of the partition
     */
    public GenericPartition(int offset, int length, int state, int typeID)
    {
        super(offset, length, typeID);
    }

    /**
     * Copies the offset, length, type, partition index, delimiter regions and quote of target.
     */
    public GenericPartition(GenericPartition target)
    {
        super(target.offset, target.length, target.getPartitionIndex(), target.getTypeID());
        isSingleQuote = target.isSingleQuote;
        fStartRegionOffset = target.fStartRegionOffset;
        fStartRegionLength = target.fStartRegionLength;
        fStopRegionOffset = target.fStopRegionOffset;
        fStopRegionLength = target.fStopRegionLength;
    }

    /**
     * Sets the region of the opening delimiter.
     *
     * @param offset document offset of the delimiter
     * @param length length of the delimiter
     */
    public void setStartRegion(int offset, int length)
    {
        fStartRegionOffset = offset - this.offset;
        fStartRegionLength = length;
    }

    /**
     * Sets the region of the closing delimiter.
     *
     * @param offset document offset of the delimiter
     * @param length length of the delimiter
     */
    public void setStopRegion(int offset, int length)
    {
        fStopRegionOffset = this.offset + this.length - offset;
        fStopRegionLength = length;
    }

    /**
     * Sets the opening delimiter to the first length characters of the partition.
     */
    public void initializeStartRegion(int length)
    {
        setStartRegion(offset, length);
    }

    /**
     * Sets the closing delimiter to the last length characters of the partition.
     */
    public void initializeStopRegion(int length)
    {
        setStopRegion(offset + this.length - length, length);
    }

    /**
     * @return true if the document offset is on a character of the opening delimiter.
     */
    public boolean includedInStartRegion(int offset)
    {
        int start = this.offset + fStartRegionOffset;
        return start <= offset && offset < start + fStartRegionLength;
    }

    /**
     * @return true if the document offset is on a character of the opening or the closing delimiter.
     */
    public boolean includedInEitherRegion(int offset)
    {
        int stopStart = this.offset + this.length - fStopRegionOffset;
        return includedInStartRegion(offset) || (stopStart <= offset && offset < stopStart + fStopRegionLength);
    }
}
