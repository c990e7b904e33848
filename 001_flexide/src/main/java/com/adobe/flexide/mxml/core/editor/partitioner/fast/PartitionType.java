package com.adobe.flexide.mxml.core.editor.partitioner.fast;

/**
 * A partition type: the numeric id the partitions carry and its short name (as
 * MXMLPartition.getType gives it).
 */
public class PartitionType
{
	/**
	 * The type id of the partitions
	 */
	public final int id;
	
	/**
	 * The short name of the type, e.g. "s" for Script content
	 */
	public final String type;
	
	/**
	 * Constructor
	 * 
	 * @param id - the type id
	 * @param type - the short name of the type
	 */
	public PartitionType(int id, String type)
	{
		this.id = id;
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		return type + "(" + id + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
