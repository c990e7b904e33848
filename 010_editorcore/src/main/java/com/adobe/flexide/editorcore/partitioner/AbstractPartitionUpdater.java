package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flash.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.editors.derived.document.FlexDocumentPositionUpdater;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.text.undo.IDocumentUndoManager;

/**
 * A updater controls changes to positions based on document events, and parses the document to create postions.
 * Create the number of updaters required to handle distinct partitioning needs on a document
 */
@SuppressWarnings("restriction")
public abstract class AbstractPartitionUpdater implements IPartitionUpdater, IDocumentUndoListener
{
    /**
     * A range of positions that need to be repartitioned
     */
    protected class RepartitionRange
    {
        /**
         * start and end are document offsets; startIndex and endIndex are indices into the cached
         * position array.
         */
        public int start;
        public int startIndex;
        public int end;
        public int endIndex;

        /**
         * Constructor.
         * @param start start offset to repartition.
         * @param end end offset to repartition;
         * @param startIndex 
         * @param endIndex
         */
        public RepartitionRange(int start, int end, int startIndex, int endIndex)
        {
            // The constructor takes both offsets first and then both indices, which differs from
            // the field order.
            this.start = start;
            this.end = end;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    /**
     * PositionCache holds cached positions targeted to a given region, and allows partition lookups on those positions
     */
    protected class PositionCache
    {
        /**
         * Starts empty, so a search before the first build finds nothing instead of failing.
         */
        private Position[] fCache = new Position[0];

        /**
         * Search the cached positions for the partition containing the given offset.
         * @param offset offset to find nearest partition for.
         * @return found partition.
         */
        public Partition findNearestPartition(int offset)
        {
            // max starts at the array length, one past the last index. The length check in
            // binarySearch covers a midpoint that reaches it.
            return binarySearch(0, fCache.length, offset);
        }

        /**
         * Search bounds for partions containing the given offset
         * @param offset
         * @param min lower index bound for search
         * @param max upper indes bound for search
         * @return
         */
        public Partition binarySearch(int min, int max, int offset)
        {
            Position recursionGuard = null;

            // The loop ends once max drops below zero. Example: with four positions and an offset
            // before the first, m goes 2 then 0, max becomes -1, and null is returned.
            while (max >= 0)
            {
                int m = (min + max) / 2;

                // Also reached for an offset past the last position. With four positions, m goes
                // 2, 3, then 4, which equals the length.
                if (fCache.length <= m)
                {
                    // A position was removed which broke the index caching of a position
                    return null;
                }

                ((IPartition)fCache[m]).setPartitionIndex(m);

                // Rebuilding the cache changes its length, so both bounds are reset and the search
                // starts again on the new array.
                if (fCache[m].length == 0 && fCache[m].offset == 0)
                {
                    // Drop an empty position at offset 0, rebuild the cache and restart the search
                    removePosition((Partition)fCache[m]);
                    buildLocalCache();

                    // Reset and do it all over again
                    min = 0;
                    max = fCache.length;
                    continue;
                }

                // Position.includes is true for offset <= x < offset + length. A position at 10
                // with length 5 includes 10 to 14, but not 15.
                if (new Position(fCache[m].offset, fCache[m].length).includes(offset))
                {
                    return (Partition)fCache[m];
                }

                // Recursion guard: the same position was hit twice in a row
                if (recursionGuard != null && fCache[m].equals(recursionGuard))
                {
                    // When the same position comes up twice in a row, the bounds have stopped
                    // narrowing. A generic partition at that index is returned instead of looping.
                    return createGenericPosition(m);
                }
                else
                {
                    recursionGuard = fCache[m];
                }
                // Offset is above or below the current partition. Set the bounds based on how we stepped here
                // Example. Offset = 5, max == min == m == offset 1. We failed, step up;
                if (offset < fCache[m].offset)
                    max = m - 1;
                else
                    min = m + 1;
            }
            // Null means no position covers the offset.
            return null;
        }        

        /**
         * Set the cache for this region.
         * @param cache cache to set.
         */
        public void setPositions(Position[] cache)
        {
            fCache = cache;
        }

        /**
         * Get the cache.
         * @return cache.
         */
        public Position[] getPositions()
        {
            return fCache;
        }

        /**
         * Get the size of the cache.
         * @return the size of the cache.
         */
        public int size()
        {
            return fCache.length;
        }

        /**
         * Get the approite position at this index, null if index is out of bounds.
         * @param index index to find position at
         * @return position at index, null if index is not valid
         */
        public Position get(int index)
        {
            if (index >= 0 && index < fCache.length)
            {
                return fCache[index];
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * Cache for this range
     */
    protected PositionCache fCache;

    /**
     * Document which is managed
     */
    protected IFlexDocument fDocument;

    /**
     * Position updater to manage position location updates.
     */
    protected FlexDocumentPositionUpdater fUpdater;

    /**
     * State of the changes performed on the document.
     */
    protected DocumentChangeState fState;

    /**
     * Constructor.
     */
    public AbstractPartitionUpdater()
    {
        fCache = new PositionCache();
        // getDefaultCategory is called from this constructor before subclass fields are
        // initialised, so overrides must not depend on instance state.
        fUpdater = new FlexDocumentPositionUpdater(getDefaultCategory());
    }

    // IPartitionUpdater methods

    /**
     * Set the document that underlies this partition
     * @param document the document being edited
     */
    public void connectUpdater(IDocument document)
    {
        // Only the first document is connected. Later calls are ignored until disconnectUpdater
        // clears fDocument.
        if (fDocument == null)
        {
            fDocument = (IFlexDocument)document;
            if (fCache == null)
            {
                fCache = new PositionCache();
            }
            // Register the document with the global undo historu manager.
            DocumentUndoManagerRegistry.connect(fDocument);
            IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(fDocument);
            if (undoManager != null)
            {
                // Listen undo document notifications. These notifications occur while in undo()
                // and repeat() and reflect the various cycles than an undo/redo involves.
                undoManager.addDocumentUndoListener(this);
            }
        }
    }

    // Set to true while an undo/redo of a compound change is performed.
    private boolean fInCompoundOperation = false;

    /**
     * Determine if the current doc event is part of a compound operation
     * @return is in compound operation
     */
    public boolean isInCompoundOperation()
    {
        return fInCompoundOperation;
    }

    /**
     * Disconnect the updater from the document
     */
    public void disconnectUpdater()
    {
        // The manager is looked up before disconnecting, because disconnecting the last connection
        // lets the registry drop the manager.
        IDocumentUndoManager documentUndoManager = 
            DocumentUndoManagerRegistry.getDocumentUndoManager(this.fDocument);
        // Unregister the document from the global undo manager and remove listener.
        DocumentUndoManagerRegistry.disconnect(this.fDocument);
        if (documentUndoManager != null)
        {
            documentUndoManager.removeDocumentUndoListener(this);
        }

        // The cache and document are null after this, so the updater must not be used again until
        // reconnected.
        fCache = null;
        fDocument = null;
    }

    /**
     * This is called by {@link IDocumentUndoManager} when during the repeat and undo of a document editing operation. 
     * We update the document partition when it is in transient state, before and after, in other words.<br>
     * 
     * @see IDocumentUndoListener#documentUndoNotification(DocumentUndoEvent)
     */
    public void documentUndoNotification(DocumentUndoEvent event)
    {
        // Event types are bit flags, so each kind is tested by masking. The ABOUT_TO events only
        // set the flag; UNDONE and REDONE clear it and rebuild all partitions.
        if ((event.getEventType() & DocumentUndoEvent.ABOUT_TO_UNDO) == DocumentUndoEvent.ABOUT_TO_UNDO ||
            (event.getEventType() & DocumentUndoEvent.ABOUT_TO_REDO) == DocumentUndoEvent.ABOUT_TO_REDO)
        {
            // An undo/redo is about to occur. Only a compound one skips repartitioning: the viewer
            // redraws the whole text after it. A single change is repartitioned as typed text is,
            // since the viewer colours it at once.
            fInCompoundOperation = event.isCompound();
        }
        else if ((event.getEventType() & DocumentUndoEvent.UNDONE) == DocumentUndoEvent.UNDONE ||
                 (event.getEventType() & DocumentUndoEvent.REDONE) == DocumentUndoEvent.REDONE)
        {
            // The undo/redo is done.
            fInCompoundOperation = false;
            // Clear all partitions and repartition the entire document.
            try
            {
                ((BasicFlexDocument) this.fDocument).removeAllPositions("__flex_partitioner"); //$NON-NLS-1$
            }
            catch (BadPositionCategoryException e)
            {
            }
            // The whole document is repartitioned after every undo or redo. The local cache is
            // rebuilt afterwards so that searches see the new positions.
            this.partition(0, this.fDocument.getLength());
            buildLocalCache();
        }
    }

    /**
     * Build the local cache of positions from the document.
     */
    protected void buildLocalCache()
    {
        try
        {
            // On failure the previous cache is kept and the error is logged.
            fCache.setPositions(fDocument.getPositions(getDefaultCategory()));
        }
        catch (BadPositionCategoryException e)
        {
            EditorCore.log("Could not build local cache", e); //$NON-NLS-1$
        }
    }

    /**
     * Add a new position to document.
     * @param current position to add.
     */
    protected void addPosition(Partition current) throws Exception
    {
        try
        {
            // Null and zero-length partitions are never added. Errors are logged, not thrown.
            if (current != null && current.length > 0)
            {
                fDocument.addPosition(getDefaultCategory(), current);
            }
        }
        catch (BadLocationException e)
        {
            EditorCore.log("Could not add partition", e); //$NON-NLS-1$
        }
        catch (BadPositionCategoryException e)
        {
            EditorCore.log("Could not add partition", e); //$NON-NLS-1$
        }
    }

    /**
     * Add a position to the document at the end.
     * @param current position.
     */
    protected void addPositionAtEnd(Partition current)
    {
        try
        {
            if (current != null && current.length > 0)
            {
                ((BasicFlexDocument)fDocument).addPositionAtEnd(getDefaultCategory(), current);
            }
        }
        catch (BadPositionCategoryException e)
        {
            EditorCore.log("Could not add partition", e); //$NON-NLS-1$
        }
        catch (BadLocationException e)
        {
            EditorCore.log("Could not add partition", e); //$NON-NLS-1$
        }
    }

    /**
     * Create a position at pos in the document. Virtual to allow specific types to account for
     * lazy position creation versions.
     * @param pos position to create a (generic?) position at.
     */
    protected abstract Partition createGenericPosition(int pos);

    /**
     * Remove a position from the document.
     * @param current position to remove
     */
    protected boolean removePosition(Partition current)
    {
        try
        {
            ((BasicFlexDocument)fDocument).removePosition(getDefaultCategory(), current);
            return true;
        }
        catch (BadPositionCategoryException e)
        {
            EditorCore.log("Could not remove partition", e); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Remove all positions between startIndex and endIndex in the document.
     * @param startIndex start index
     * @param endIndex end index
     */
    protected boolean removePositions(int startIndex, int endIndex)
    {
        try
        {
            ((BasicFlexDocument)fDocument).removePositions(getDefaultCategory(), startIndex, endIndex);
            return true;
        }
        catch (BadPositionCategoryException e)
        {
            EditorCore.log("Could not remove partitions", e); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Remove position at pos in the document.
     * @param pos position to remove.
     */
    protected boolean removePosition(int pos)
    {
        // Removal by index exists only on BasicFlexDocument. For any other document nothing is
        // removed and false is returned.
        if (fDocument instanceof BasicFlexDocument)
        {
            try
            {
                ((BasicFlexDocument)fDocument).removePosition(getDefaultCategory(), pos);
                return true;
            }
            catch (BadPositionCategoryException e)
            {
                EditorCore.log("Could not remove partition", e); //$NON-NLS-1$
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Get current state.
     * @return the state.
     */
    public DocumentChangeState getState()
    {
        return fState;
    }

    /**
     * Update the current state with state.
     * @param state state to update.
     */
    public void updateState(DocumentChangeState state)
    {
        fState = state;
    }

    /**
     * Set the cache to cache.
     * @param cache cache to set.
     */
    public void setCache(Position[] cache)
    {
        fCache.setPositions(cache);
    }

    /**
     * Get the category of the partitioner
     * @return the default category
     */
    protected abstract String getDefaultCategory();

    /**
     * Rebuild the entire cache of positions.
     * @return list of all parsed tokens.
     */
    protected List<? extends ICMToken> rebuild()
    {
        // Existing positions are cleared first, then the whole text is scanned from offset 0. If
        // the text cannot be read, an empty token list is returned.
        removeAllPositionsFromDocument();

        try
        {
            // Use the scanner to parse the entire document
            return getScanner().parseTokens(new StringReader(fDocument.get(0, fDocument.getLength())), fDocument, 0);
        }
        catch (BadLocationException e)
        {
            return new ArrayList<ICMToken>(0);
        }
    }

    /**
     * Remove all partitioner positions from the document
     */
    protected void removeAllPositionsFromDocument()
    {
        try
        {
            // A generic document has no bulk removal, so its positions are removed one by one.
            // BasicFlexDocument clears the category in one call.
            if (!(fDocument instanceof BasicFlexDocument))
            {
                Position[] positions = fDocument.getPositions("__flex_partitioner"); //$NON-NLS-1$
                for (int i = 0; i < positions.length; i++)
                {
                    fDocument.removePosition("__flex_partitioner", positions[i]); //$NON-NLS-1$
                }
            }
            else
            {
                ((BasicFlexDocument)fDocument).removeAllPositions("__flex_partitioner"); //$NON-NLS-1$
            }
        }
        catch (BadPositionCategoryException e)
        {
            EditorCore.log("Could not remove partitions from document", e); //$NON-NLS-1$
        }
    }

    /**
     * Get the local partition scanner.
     * @return partition scanner.
     */
    protected abstract IPartitionScanner getScanner();
}
