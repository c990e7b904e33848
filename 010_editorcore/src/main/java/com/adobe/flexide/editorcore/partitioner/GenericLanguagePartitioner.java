package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension;
import org.eclipse.jface.text.IDocumentPartitionerExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedRegion;

/**
 * The document partitioner of a Flex language: a partition updater keeps the partitions in the
 * "__flex_partitioner" position category of the document, and the partitioner answers the partition
 * queries from the updater's cache. Content types that belong to an embedded language can be handed to
 * a child partitioner, which answers from its parent's partitions.
 */
public abstract class GenericLanguagePartitioner implements IDocumentPartitioner, IDocumentPartitionerExtension,
        IDocumentPartitionerExtension2
{
    private static final String CATEGORY = "__flex_partitioner"; //$NON-NLS-1$

    /**
     * The partitioned document, set by connect.
     */
    protected IFlexDocument fDocument;

    /**
     * The updater that keeps the partitions of fDocument, set by connect.
     */
    protected IPartitionUpdater fUpdater;

    /**
     * The type of the text between partitions, from getDefaultContentType.
     */
    protected String fDefaultContentType;

    /**
     * The partitioner this one answers for; null for a partitioner connected to a document.
     */
    private GenericLanguagePartitioner fParent;

    /**
     * The child partitioners, by the content type they answer for.
     */
    private final Map<String, GenericLanguagePartitioner> fChildren = new HashMap<String, GenericLanguagePartitioner>();

    /**
     * getDefaultContentType is called here, before subclass fields are initialised, so it must return
     * a constant.
     */
    public GenericLanguagePartitioner()
    {
        fDefaultContentType = getDefaultContentType();
    }

    /**
     * @return the type of the text that no partition covers.
     */
    protected abstract String getDefaultContentType();

    /**
     * Sets fDocument, adds the "__flex_partitioner" category to it, creates fUpdater and partitions
     * the whole document.
     */
    public abstract void connect(IDocument document);

    /**
     * Removes the "__flex_partitioner" category from fDocument and disconnects fUpdater.
     */
    public abstract void disconnect();

    public IDocument getDocument()
    {
        return fDocument;
    }

    /**
     * Makes this partitioner answer from the partitions of parent instead of its own.
     */
    public void setParentPartitioner(GenericLanguagePartitioner parent)
    {
        fParent = parent;
    }

    /**
     * Hands the content type to child: getChildHandler(type) returns it.
     */
    protected void addChildPartitioner(String type, GenericLanguagePartitioner child)
    {
        fChildren.put(type, child);
    }

    /**
     * @return the child partitioner added for the content type, or null.
     */
    protected GenericLanguagePartitioner getChildHandler(String type)
    {
        return fChildren.get(type);
    }

    /**
     * Records what the edit does, before the document changes, in a DocumentChangeState for the
     * updater.
     */
    public void documentAboutToBeChanged(DocumentEvent event)
    {
        try
        {
            fUpdater.updateState(new DocumentChangeState(event));
        }
        catch (BadLocationException e)
        {
            EditorCore.log("Could not record the document change", e); //$NON-NLS-1$
        }
    }

    public boolean documentChanged(DocumentEvent event)
    {
        return documentChanged2(event) != null;
    }

    /**
     * Repartitions what the edit touched.
     *
     * @return the repartitioned region, an empty region at 0 if repartitioning failed.
     */
    public IRegion documentChanged2(DocumentEvent event)
    {
        try
        {
            return fUpdater.repartition(event, 0, fDocument.getLength());
        }
        catch (Exception e)
        {
            EditorCore.log("Error in partitioner", e); //$NON-NLS-1$
            return new Region(0, 0);
        }
    }

    public String[] getManagingPositionCategories()
    {
        return new String[] { CATEGORY };
    }

    /**
     * @return the number of partitions in the updater's cache.
     */
    public int getCacheSize()
    {
        return fUpdater.getCache().length;
    }

    /**
     * @return the partition at the index in the updater's cache, or null if there is none.
     */
    public ITypedRegion getPositionInCache(int index)
    {
        Position[] cache = fUpdater.getCache();
        if (index < 0 || index >= cache.length)
        {
            return null;
        }
        return (ITypedRegion) cache[index];
    }

    /**
     * @return the index in the updater's cache of the last partition that starts at or before the
     *         offset, which is the partition holding it unless the offset is past its end; -1 if there
     *         is no such partition.
     */
    public int findPositionIndexInCache(int offset)
    {
        Position[] cache = fUpdater.getCache();
        int low = 0;
        int high = cache.length - 1;
        int found = -1;
        while (low <= high)
        {
            int middle = (low + high) / 2;
            if (cache[middle].offset <= offset)
            {
                found = middle;
                low = middle + 1;
            }
            else
            {
                high = middle - 1;
            }
        }
        return found;
    }

    /**
     * @return the partition holding the offset, or a region of the default type for the text between
     *         the partitions around it (empty at the end of the document after the last partition).
     */
    public ITypedRegion getPartition(int offset)
    {
        if (fParent != null)
        {
            return fParent.getPartition(offset);
        }

        Position[] cache = fUpdater.getCache();
        int index = findPositionIndexInCache(offset);
        int gapStart = 0;
        if (index >= 0)
        {
            Position position = cache[index];
            if (offset < position.offset + position.length)
            {
                return new TypedRegion(position.offset, position.length, ((ITypedRegion) position).getType());
            }
            gapStart = position.offset + position.length;
        }
        int gapEnd = index + 1 < cache.length ? cache[index + 1].offset : fDocument.getLength();
        return new TypedRegion(gapStart, gapEnd - gapStart, fDefaultContentType);
    }

    /**
     * With preferOpenPartitions, an offset at the start of a partition of another type than the
     * default one belongs to the default partition that ends there, or to an empty default partition.
     */
    public ITypedRegion getPartition(int offset, boolean preferOpenPartitions)
    {
        ITypedRegion region = getPartition(offset);
        if (preferOpenPartitions && region.getOffset() == offset && !region.getType().equals(fDefaultContentType))
        {
            if (offset > 0)
            {
                ITypedRegion previous = getPartition(offset - 1);
                if (previous.getType().equals(fDefaultContentType))
                {
                    return previous;
                }
            }
            return new TypedRegion(offset, 0, fDefaultContentType);
        }
        return region;
    }

    public String getContentType(int offset)
    {
        return getPartition(offset).getType();
    }

    public String getContentType(int offset, boolean preferOpenPartitions)
    {
        return getPartition(offset, preferOpenPartitions).getType();
    }

    public ITypedRegion[] computePartitioning(int offset, int length)
    {
        return computePartitioning(offset, length, false);
    }

    /**
     * @return the partitions of the range, cut to it.
     */
    public ITypedRegion[] computePartitioning(int offset, int length, boolean includeZeroLengthPartitions)
    {
        List<ITypedRegion> regions = new ArrayList<ITypedRegion>();
        int end = offset + length;
        int current = offset;
        do
        {
            ITypedRegion region = getPartition(current);
            int regionEnd = Math.min(region.getOffset() + region.getLength(), end);
            if (regionEnd > current || includeZeroLengthPartitions)
            {
                regions.add(new TypedRegion(current, Math.max(regionEnd - current, 0), region.getType()));
            }
            if (regionEnd <= current)
            {
                break;
            }
            current = regionEnd;
        }
        while (current < end);
        return regions.toArray(new ITypedRegion[regions.size()]);
    }
}
