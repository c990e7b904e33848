/*
 * Splits a document into CSS content types by attaching a CSSPartitionUpdater that stores
 * partitions under the "__flex_partitioner" position category. connect must run before disconnect,
 * since it sets the fDocument and fUpdater fields that disconnect uses.
 */
package com.adobe.flexide.css.core.partitioner;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

public class CSSFastPartitioner extends GenericLanguagePartitioner
{

    @Override
    public void connect(IDocument document)
    {
        // Other documents are replaced by a CSSDocument built from their text at connect time, and
        // partitions are kept on that document.
        if (document instanceof IFlexDocument)
        {
            this.fDocument = (IFlexDocument) document;
        }
        else
        {
            this.fDocument = new CSSDocument(document.get());
        }
        
        // The category must exist before the updater adds positions; the whole document is then
        // partitioned from offset 0.
        this.fDocument.addPositionCategory("__flex_partitioner");
        fUpdater = new CSSPartitionUpdater(fDocument);
        fUpdater.partition(0, fDocument.getLength());
    }

    @Override
    public void disconnect()
    {
        // Removal throws if the category is absent; the finally block disconnects the updater
        // either way.
        try
        {
            fDocument.removePositionCategory("__flex_partitioner");
        }
        catch (BadPositionCategoryException e)
        {
            //ignore if never added
        }
        finally
        {
            fUpdater.disconnectUpdater();
        }
    }

    @Override
    public String[] getLegalContentTypes()
    {
        return IPartitionerConstants.CSS_PARTITION_TYPES;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#getDefaultContentType()
     */
    @Override
    protected String getDefaultContentType()
    {
        // Same name that CSSPartition.getType returns for the generic type 304.
        return "cs";
    }
}
