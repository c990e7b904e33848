package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import org.eclipse.jface.text.Position;

import com.adobe.flexide.editorcore.partitioner.GenericPartition;
import com.adobe.flexide.editorcore.partitioner.IPartitionFactory;
import com.adobe.flexide.editorcore.partitioner.Partition;

/**
 * Given to the ActionScript and CSS updaters that work inside an MXML document: it turns the
 * partitions they scan into MXMLPartitions that carry the tag they are in and whether they are
 * inline (an attribute value) or a data binding.
 */
public class MXMLPartitionFactory implements IPartitionFactory
{
	/**
	 * The name of the tag the partitions being made are in
	 */
	private String fCurrentTag = ""; //$NON-NLS-1$
	
	private boolean fIsInline;
	
	private boolean fIsDataBinding;
	
	/**
	 * Sets the name of the tag the next partitions are in.
	 * 
	 * @param tagName - the tag name
	 */
	public void setCurrentTag(String tagName)
	{
		fCurrentTag = tagName;
	}
	
	/**
	 * Sets whether the next partitions are inline script (an attribute value).
	 * 
	 * @param inline - true for inline script
	 */
	public void setIsInline(boolean inline)
	{
		fIsInline = inline;
	}
	
	/**
	 * Sets whether the next partitions are a data binding expression.
	 * 
	 * @param dataBinding - true for a data binding
	 */
	public void setIsDataBinding(boolean dataBinding)
	{
		fIsDataBinding = dataBinding;
	}

	/**
	 * Makes an MXMLPartition with the offset, length, index and type of the given one, flagged
	 * with the current tag, inline and data binding state and the quote of the scanned partition.
	 */
	@Override
	public Position createPartition(Partition partition)
	{
		MXMLPartition retVal = new MXMLPartition(partition.getOffset(), partition.getLength(),
				partition.getPartitionIndex(), partition.getTypeID());
		retVal.setTagName(fCurrentTag);
		retVal.setIsInline(fIsInline);
		retVal.setIsDataBinding(fIsDataBinding);
		if (partition instanceof GenericPartition)
		{
			retVal.setIsSingleQuote(((GenericPartition)partition).isSingleQuote);
		}
		else if (partition instanceof MXMLPartition)
		{
			retVal.setIsSingleQuote(((MXMLPartition)partition).isSingleQuote());
		}
		return retVal;
	}
}
