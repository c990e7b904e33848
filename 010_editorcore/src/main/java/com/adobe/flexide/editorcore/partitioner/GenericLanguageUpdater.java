package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flash.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IStreamingPartitionScanner;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.io.StringReader;
import java.util.List;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

public abstract class GenericLanguageUpdater extends AbstractPartitionUpdater {

    protected Position fLastPosition;

    protected IPartitionFactory fFactory;
    
    protected IContentNormalizer fNormalizer;

    public GenericLanguageUpdater() {
    }
    
    /**
     * Result of an edit check. The defaults mean no repartition and no backtrack, and a
     * backtrackToTokenType of -1 means there is no token type to walk back to.
     */
    public class EditEffect {
        
        public EditEffect() {
            repartition = false;
            backtrack = false;
            backtrackToTokenType = -1;
        }
        
        public boolean repartition;
        
        public boolean backtrack;
        
        /**
         * A value of -1 means none. Any value of 0 or more is matched against
         * Partition.getTypeID() when walking back through the cache.
         */
        public int backtrackToTokenType;
    }
    
    /**
     * Clears the last-position marker first so a later partition() starts without a stale gap
     * origin.
     */
    @Override
    public void disconnectUpdater() {
        fLastPosition = null;
        super.disconnectUpdater();
    }

    @Override
    public void setPartitionFactory(IPartitionFactory factory) {
        fFactory = factory;
    }
    
    public void setContentNormalizer(IContentNormalizer normalizer) {
        fNormalizer = normalizer;
    }

    @Override
    public IPartitionFactory getPartitionFactory() {
        return fFactory;
    }

    @Override
    protected abstract IPartitionScanner getScanner();

    /**
     * Returns an empty array rather than null when no cache has been built yet.
     */
    @Override
    public Position[] getCache() {
        if (fCache == null)
            return new Position[0];
        
        return fCache.getPositions();
    }

    /**
     * Scans [start, end) and adds a partition for every token. Any uncovered gap before, between
     * or after tokens gets the generic type, so the range ends up fully covered. For example,
     * tokens at 5..8 and 12..15 in range 0..20 give the generic partitions 0..5, 8..12 and 15..20.
     */
    @Override
    public void partition(int start, int end) {

        IPartitionScanner scanner = getScanner();

        // Gaps are measured from fLastPosition, so it must start empty for each pass or the first
        // gap would be taken from a previous run.
        fLastPosition = null;
        Partition genericPartition = null;

        try {
            String string = fDocument.get(start, end - start);
            
            // Normalisation happens before scanning, and both the streaming and the list scanner
            // receive the normalised text.
            if(fNormalizer != null)
            {
            	string = fNormalizer.normalizeContent(string);
            }

            // A streaming scanner produces its partitions one at a time in streamingPartition, and
            // the list-based path below is skipped.
            if (scanner instanceof IStreamingPartitionScanner) {
                streamingPartition(string, start, end);
                return;
            }

            List<? extends ICMToken> tokenList = scanner.parseTokens(new StringReader(string), fDocument, start);

            ICMToken[] tokenArray = (ICMToken[]) tokenList.toArray(new ICMToken[0]);

            for (int i = 0; i < tokenArray.length; i++) {

                Partition genericPartition2 = null;

                ICMToken token = (ICMToken) tokenArray[i];

                Partition thisPartition = createPartitionFromToken(token, start);

                // Once a partition has been recorded, the gap runs from its end to the next
                // token's offset. Touching or overlapping tokens produce no gap.
                if (fLastPosition != null) {
                    int genericEnd = fLastPosition.offset + fLastPosition.length;
                    if (thisPartition.offset - genericEnd > 0)
                        genericPartition2 = buildPartition(genericEnd, thisPartition.offset - genericEnd,
                                getGenericPartitionType());
                }
                else {
                    // With no earlier partition, the leading gap starts at the range start. No gap
                    // is made when the token sits at document offset 0 or at the range start.
                    if (thisPartition.offset != 0 && thisPartition.offset - start > 0) {
                        genericPartition2 = buildPartition(start, thisPartition.offset - start,
                                getGenericPartitionType());
                    }
                }

                if (genericPartition2 != null)
                    addPosition(genericPartition2);

                addPosition(thisPartition);
            }

            // The trailing gap runs from the last recorded partition to the range end.
            if (fLastPosition != null) {
                int genericEnd = fLastPosition.offset + fLastPosition.length;
                if (end - genericEnd > 0)
                    genericPartition = buildPartition(genericEnd, end - genericEnd,
                            getGenericPartitionType());

            }
            else {
                // If no partition was recorded, the whole non-empty range becomes one generic
                // partition.
                if (end - start > 0)
                    genericPartition = buildPartition(start, end - start, getGenericPartitionType());
            }

            if (genericPartition != null)
                addPosition(genericPartition);

            buildLocalCache();
        }
        catch (Exception ex) {
            // Failures are logged and not rethrown. Positions added before the failure stay in
            // place, and buildLocalCache is skipped.
            EditorCore.log("Error partitioning document", ex); //$NON-NLS-1$
        }
    }

    /**
     * Same gap-filling rules as partition(), but tokens are pulled from the scanner until it
     * returns null. The offsets are shifted through createPartitionFromToken(token, start).
     */
    private void streamingPartition(String string, int start, int end) {
        IStreamingPartitionScanner scanner = (IStreamingPartitionScanner) getScanner();
        fLastPosition = null;
        Partition genericPartition = null;

        try {
            scanner.setInput(new StringReader(string), fDocument);
            ICMToken token = scanner.nextPartition();

            while (token != null) {
                Partition thisPartition = createPartitionFromToken(token, start);
                Partition genericPartition2 = null;

                if (fLastPosition != null) {
                    int genericEnd = fLastPosition.offset + fLastPosition.length;
                    if (thisPartition.offset - genericEnd > 0)
                        genericPartition2 = buildPartition(genericEnd, thisPartition.offset - genericEnd,
                                getGenericPartitionType());
                }
                else {
                    if (thisPartition.offset != 0 && thisPartition.offset - start > 0) {
                        genericPartition2 = buildPartition(start, thisPartition.offset - start,
                                getGenericPartitionType());
                    }
                }

                if (genericPartition2 != null)
                    addPosition(genericPartition2);

                addPosition(thisPartition);

                token = scanner.nextPartition();
            }

            if (fLastPosition != null) {
                int genericEnd = fLastPosition.offset + fLastPosition.length;
                if (end - genericEnd > 0)
                    genericPartition = buildPartition(genericEnd, end - genericEnd,
                            getGenericPartitionType());

            }
            else {
                if (end - start > 0)
                    genericPartition = buildPartition(start, end - start, getGenericPartitionType());
            }

            if (genericPartition != null)
                addPosition(genericPartition);

            buildLocalCache();
        }
        catch (Exception ex) {
            EditorCore.log("Error partitioning document", ex); //$NON-NLS-1$
        }
    }

    /**
     * Works out which part of the document must be rescanned after an edit, removes the cached
     * partitions there and reparses them. It returns the rescanned region.
     */
    @Override
    public IRegion repartition(DocumentEvent event, int min, int max) throws Exception {

        // Edits inside a compound operation are not repartitioned and report an empty region.
        if (isInCompoundOperation())
            return new Region(0, 0);

        try {
            // Reloads the cache from the document's position category so the indices below match
            // the current positions.
            fCache.setPositions(fDocument.getPositions("__flex_partitioner"));
        }
        catch (BadPositionCategoryException pcex) {
            return new Region(min, max - min);
        }

        int repartitionStart = event.fOffset;

        // If we're deleting whitespace, then the partition the preceeded it
        // is the partition we actually care about, so we roll back until we
        // get to a non-whitespace character.
        if (fState.isDelete() || fState.isReplace()) {
            // Clamps the offset to the last character so that getChar does not read past the end
            // after a delete at the document end.
            if (repartitionStart >= event.getDocument().getLength())
                repartitionStart = event.getDocument().getLength() - 1;

            // Stops at offset 0 even if everything before it is whitespace.
            while (repartitionStart > 0 && Character.isWhitespace(fDocument.getChar(repartitionStart)))
                repartitionStart--;
        }

        Partition initialPartition, terminating;

        initialPartition = (Partition) fCache.findNearestPartition(repartitionStart);

        // With no partition near the edit, the cached positions cannot be trusted. All of them are
        // dropped and the whole document is reparsed.
        if (initialPartition == null) {
            try {
                ((BasicFlexDocument) fDocument).removeAllPositions("__flex_partitioner");
            }
            catch (BadPositionCategoryException pcex) {
                return new Region(0, fDocument.getLength());
            }

            partition(0, fDocument.getLength());
            buildLocalCache();
            return new Region(0, fDocument.getLength());
        }

        RepartitionRange range = new RepartitionRange(repartitionStart, event.fOffset + event.fLength, 0,
        		fCache.size() - 1);
        terminating = null;

        EditEffect editEffect = new EditEffect();

        // On delete, check every partition between the start and the end of the
        // deleted range for a match that requires a repartition.
        if (fState.isDelete()) {
            // Counts the partitions visited between the partition at the edit start and the one at
            // the deleted range's end.
            int nTerminatingCount = 0;
            terminating = fCache.findNearestPartition(event.fOffset + event.fLength);

            if (terminating != initialPartition && terminating != null) {
                for (int i = initialPartition.getPartitionIndex(); i <= terminating.getPartitionIndex(); i++) {
                    nTerminatingCount++;
                    Partition bPartition = (Partition) fCache.get(i);

                    if (!isPartitionClass(bPartition))
                        bPartition = (Partition) bPartition.getAdapter(getAdaptableClass());

                    if (bPartition != null)
                        editEffect = hasMatchDuringDelete(bPartition, terminating, repartitionStart, i);

                    if (editEffect.repartition)
                        break;
                }
            }

            // A delete that spans more than one cached partition always repartitions. Whatever
            // backtrack fields the last hasMatchDuringDelete call set are kept.
            if (nTerminatingCount > 0)
                editEffect.repartition = true;
        }

        Partition basePartition = null;
        // Partitions of another class are adapted. A null adapter leaves basePartition null.
        if (isPartitionClass(initialPartition)) {
            basePartition = (Partition) initialPartition;
        }
        else {
            basePartition = (Partition) initialPartition.getAdapter(getAdaptableClass());
        }

        // If an edit occurred, we need to check to see if this type of edit
        // will trigger an edit effect or not.
        if (!editEffect.repartition) {
            // This handles the case where we have a multicharacter paste --
            // if the changed content scans to any tokens, we repartition from
            // the current partition to the end of the document.
            if (fState.getChangedLength(event) > 1) {
                // The changed text is scanned on its own at the edit offset. Any token in it
                // widens the range from the base partition to the document end.
                List<? extends ICMToken> tokenList = getScanner().parseTokens(
                        new StringReader(fState.getChangedContent().toString()), fDocument, event.fOffset);

                if (tokenList.size() > 0) {
                    range.start = basePartition != null ? basePartition.offset : 0;
                    range.end = fDocument.getLength();
                    range.startIndex = basePartition != null ? basePartition.getPartitionIndex() : 0;
                    range.endIndex = fCache.size() - 1;
                    editEffect.repartition = true;
                }
            }

            // Only if the paste check did not already force a repartition is the subclass asked
            // about a plain edit.
            if (!editEffect.repartition && basePartition != null)
                editEffect = hasMatchDuringEdit(basePartition, repartitionStart);
        }

        // If the user replaced or deleted a piece of text, then we always need
        // to repartition based on the edit range we determined.
        if (fState.isReplace() || fState.isDelete())
            editEffect.repartition = true;

        // If nothing has triggered a repartition yet, check for a position match.
        if (!editEffect.repartition)
            editEffect = hasPositionMatch(basePartition, repartitionStart);

        // This kicks off the repartitioning process
        if (editEffect.repartition) {

            // Rescanning starts at the base partition.
            range.start = basePartition != null ? basePartition.offset : 0;
            // When the edit sits exactly at a partition start, the previous partition is rescanned
            // too. An edit at offset 0 or in the first partition starts from 0.
            if (range.start == repartitionStart) {
                if (basePartition != null && basePartition.getPartitionIndex() > 0)
                    range.start = ((Partition) fCache.get(basePartition.getPartitionIndex() - 1)).offset;
                else
                    range.start = 0;
            }

            // Step one if repartitioning is to determine if the edit causes a backtrack behavior
            if (!editEffect.backtrack) {
                // A backtrack already requested by the delete check is kept. Otherwise the
                // subclass may name a token type to walk back to.
                editEffect.backtrackToTokenType = editCausesBacktrackToTokenType(initialPartition, repartitionStart);
                editEffect.backtrack = (editEffect.backtrackToTokenType > -1);
            }

            // Once we know a backtrack is required, we have to find the terminating backtrack token
            // in the cache.
            if (editEffect.backtrack && editEffect.backtrackToTokenType != -1) {
                int startPartitionIndex = 0;
                Partition startPartition = (Partition) fCache.findNearestPartition(repartitionStart);
                // The search begins one partition before the one holding the edit.
                startPartitionIndex = startPartition.getPartitionIndex() - 1;

                // If the edit is in the first or second partition, rescanning starts at 0. If no
                // earlier partition has the type, range.start stays as set above.
                if (startPartitionIndex > 0) {
                    // Walk back through the cache until we find the backtracking token.
                    for (int i = startPartitionIndex; i >= 0; i--) {
                        if (((Partition) fCache.get(i)).getTypeID() == editEffect.backtrackToTokenType) {
                            range.start = ((Partition) fCache.get(i)).offset;
                            break;
                        }
                    }
                }
                else {
                    range.start = 0;
                }
            }

            // The start never lies after the edit itself.
            if (range.start > repartitionStart) {
                range.start = fCache.findNearestPartition(repartitionStart).offset;
            }

            // The start never lies before the caller's lower bound min.
            if (range.start < min)
                range.start = min;

            // The indices are taken from the cache before the position updater shifts anything
            // below.
            Partition startPos = (Partition) fCache.findNearestPartition(range.start);
            range.startIndex = startPos != null ? startPos.getPartitionIndex() : 0;
            // The range end defaults to the document end. It is cut to max after the event is
            // applied.
            range.end = fDocument.getLength();
            range.endIndex = fCache.size() - 1;
        }

        // Let the position updater apply the event before repartitioning.
        fUpdater.update(event);

        // If our effect requires a repartition, then we determine our end
        // range and repartition accordingly.
        if (editEffect.repartition) {

            // The end is limited to max, and the end index comes from the partition nearest that
            // offset.
            if (range.end > max) {
                range.end = max;

                // When deleting, the positions have been updated, so the
                // local cache has to be rebuilt.
                if (fState.isDelete())
                    buildLocalCache();

                // Assumes a partition exists at range.end. A null result here would throw.
                Partition endPartition = fCache.findNearestPartition(range.end);
                if (!isPartitionClass(endPartition))
                    endPartition = (Partition) endPartition.getAdapter(getAdaptableClass());

                range.endIndex = endPartition.getPartitionIndex();

                // If the end partition starts exactly at the end of our range,
                // it is not part of the range, so move the end index back by 1.
                if (endPartition.offset == max)
                    range.endIndex--;
            }

            // In some pathological cases where we shorten the range to reparition, we end
            // up with a startIndex that's greater than the endIndex, so we have to
            // special case it and normalize our range if it occurs.
            if (range.startIndex > (range.endIndex + 1)) {
                // Collapses to the single start partition and falls back to the caller's full
                // min..max span.
                range.endIndex = range.startIndex;
                range.start = min;
                range.end = max;
            }

            // removePositions takes an exclusive upper index, so endIndex + 1 removes the end
            // partition too.
            removePositions(range.startIndex, range.endIndex + 1);

            partition(range.start, range.end);
        }

        // The returned region is the span that was rescanned, or the computed span when no
        // repartition ran.
        return new Region(range.start, range.end - range.start);
    }

    /**
     * Used to determine whether the edit requires a repartition based on a position match.
     * <p>
     * By default no repartition is requested.
     */
    protected EditEffect hasPositionMatch(Partition previousPartition, int editOffset) {
    	// The base implementation never requests a repartition, so subclasses must override this
    	// to react to position matches.
    	return new EditEffect();
    }

    protected abstract Partition buildPartition(int offset, int length, int typeID);

    protected abstract Partition createPartitionFromToken(ICMToken token, int start) throws Exception;

    protected abstract boolean isPartitionClass(Partition partition);

    protected int editCausesBacktrackToTokenType(Partition partition, int editOffset) {
        // In general, no backtrack tokens are required. -1 indicates no backtrack token.
        return -1;
    }
    
    protected abstract Class getAdaptableClass();
    
    protected abstract EditEffect hasMatchDuringDelete(Partition bPartition, Partition terminating,
            int editOffset, int partitionIndex);
    
    protected abstract EditEffect hasMatchDuringEdit(Partition partition, int editOffset) throws Exception;
    
    protected abstract int getGenericPartitionType();
    
    @Override
    public void register(IPartitionUpdater updater) {
        // nothing to register
    }
    
    @Override
    protected String getDefaultCategory() {
        return "__flex_partitioner";
    }
    
    
    
    public static interface IContentNormalizer
    {
    	String normalizeContent(String input);
    }
}
