/*
 * Partitions an ActionScript document by handing the work to ASPartitionUpdater, which runs once
 * over the whole text on connect. It also reports content types with a special rule at partition
 * boundaries.
 */
package com.adobe.flexide.as.core.partitioner;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

public class ActionScriptFastPartitioner extends GenericLanguagePartitioner
{
	public void connect(IDocument document)
	{
		// A plain document is replaced by an ASDocument built from its text, so the partitions are
		// kept on that new document rather than on the one passed in.
		if (document instanceof ASDocument == false)
		{
			document = new ASDocument(document.get());
		}
		
		fDocument = (IFlexDocument)document;
		// The category must exist before partition runs, because the updater adds partitions under
		// this name.
		document.addPositionCategory("__flex_partitioner");
		fUpdater = new ASPartitionUpdater(fDocument);
		
		fUpdater.partition(0, fDocument.getLength());
	}
	
	public void disconnect()
	{
		try
		{
			fDocument.removePositionCategory("__flex_partitioner");
		}
		catch (BadPositionCategoryException e)
		{
			// the category is already gone
		}
		finally
		{
			// The updater is disconnected even when removing the category fails.
			fUpdater.disconnectUpdater();	
		}
	}

	public String[] getLegalContentTypes()
	{
		return IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
	}

	protected String getDefaultContentType()
	{
		return "ag";
	}
	
	public String getContentType(int offset, boolean preferOpenPartition)
	{
		// at the start of a non-default partition, report the content type of the preceding offset
		ITypedRegion position = getPartition(offset, preferOpenPartition);
		
		// For an "as" partition starting at 20, offset 20 reports the type at 19. "ag" partitions
		// and offset 0 keep their own type.
		if(!((position.getType()).equals("ag")) && position.getOffset() == offset && offset - 1 >= 0)
		{
			return super.getContentType(offset - 1, preferOpenPartition);
		}

		return position.getType();
	}
}
