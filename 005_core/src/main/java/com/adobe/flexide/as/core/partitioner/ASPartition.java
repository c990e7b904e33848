/*
 * Partition of an ActionScript document that can test whether an offset lies on either of its
 * boundaries and maps its numeric type id to a short content-type string.
 */
package com.adobe.flexide.as.core.partitioner;

import com.adobe.flexide.editorcore.partitioner.GenericPartition;

public class ASPartition extends GenericPartition
{
    public ASPartition(int position, int offset, int type)
    {
		super(position, offset, 0, type);
    }
    
    public ASPartition(GenericPartition target)
    {
    	super(target);
    }
    
    public ASPartition (int offset, int length, int state, int type)
	{
		super(offset, length, state, type);
	}

	/**
	 * True only at the start offset or the end offset; with offset 10 and length 5, offsets 10 and
	 * 15 match but 12 does not.
	 */
	public boolean isOnEdge(int offset) {

    	if(offset == super.offset) return true;
    	
    	if(offset == super.offset + super.length) return true;
    	
    	return false;
	}

	public String getType()
	{
		int type = fTypeID;

		// maps the partition's token type id to its content type
        switch (type)
		{
			case 18:
                return "as";
			case 123:
				return "ar";
			case 5:
				return "ac";
			case 3:
				return "au";
			case 4:
				return "ag";
			case 28:
				return "ad";
			case 8:
				return "mc";
			// Any id not listed above, such as 155, maps to "ag", the same string as id 4.
			default:
				return "ag";
		}
	}
}
