package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

/**
 * Keeps the partitions of a document up to date: partitions it, and repartitions what an edit touched.
 */
public interface IPartitionUpdater
{
    void connectUpdater(IDocument document);

    void disconnectUpdater();

    /**
     * Partitions the range [start, end) of the document.
     */
    void partition(int start, int end);

    /**
     * Repartitions what the edit touched between min and max.
     *
     * @return the region that was repartitioned
     */
    IRegion repartition(DocumentEvent event, int min, int max) throws Exception;

    /**
     * Registers an updater that handles part of the document for this one.
     */
    void register(IPartitionUpdater updater);

    void setPartitionFactory(IPartitionFactory factory);

    IPartitionFactory getPartitionFactory();

    Position[] getCache();

    void setCache(Position[] cache);

    DocumentChangeState getState();

    void updateState(DocumentChangeState state);

    /**
     * @return true if partitions of the type id (Partition.getTypeID()) are this updater's own, so that
     *         a document that mixes languages hands edits inside them to it
     */
    boolean isHandledContentType(int contentType);
}
