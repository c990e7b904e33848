package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexide.as.core.partitioner.ASPartition;
import com.adobe.flexide.css.core.partitioner.CSSPartition;
import com.adobe.flexide.editorcore.partitioner.Partition;

/**
 * 
 *  The Partition class for MXML files
 *
 */
public class MXMLPartition extends Partition
{
	/**
	 * Bit 0 is unused. The flags are independent bits, so BEGINNING and END may both be set.
	 */
	private static final int BEGINNING = (1<<1);
	private static final int END = (1<<2);
	private static final int INLINE = (1<<3);
	private static final int DATABINDING = (1<<4);
	private static final int SINGLE_QUOTE = (1<<5);
	
	/**
	 * The name of the tag this partition represents
	 */
	private String fTagName;
	
	/**
	 * Bitflags that represent what kind of partition we're dealing with
	 */
	private int fFields;
	
	/**
	 * Constructor
	 * 
	 * @param offset - offset of the partition
	 * @param length - length of the partition
	 * @param partitionIndex - partition index of the partition
	 * @param typeID - the type of the partition
	 */
	public MXMLPartition(int offset, int length, int partitionIndex, int typeID) 
	{
		super(offset, length, partitionIndex,typeID);
		// An empty tag name makes getFullType return just the type until setTagName is called.
		fTagName = "";
		fFields = 0;
	}
	
	/**
	 * Copy constructor
	 * 
	 * @param part - the partition to copy
	 */
	public MXMLPartition(MXMLPartition part)
	{
		super(part.offset, part.length, part.getPartitionIndex(), part.getTypeID());
		this.fTagName = part.fTagName;
		this.fFields = part.fFields;
	}
	
	/**
	 * Sets the tagName associated with this partition.
	 * 
	 * @param name - the name of the tag for this type.
	 */
	public void setTagName(String name)
	{
		fTagName = name;
	}
	
	/**
	 * Returns the tag name associated with this type
	 * @return the tag name
	 */
	public String getTagName()
	{
		return fTagName;
	}
	
	/**
	 * Sets the status if this partition is the beginning portion of a tag
	 * 
	 * NOTE: It is valid to have BEGINNING and END at the same time if the mxml example contains, say "<mx:VBox/>".
	 * 
	 * @param isBegin - true if the partition is the beginning portion of a tag
	 */
	public void setIsBeginningOfTag(boolean isBegin)
	{
		// The clear is done only when the bit is set. The result is the same as an unconditional
		// clear.
		if( isBegin )
		{
			fFields |= BEGINNING;
		}
		else if( isBeginningOfTag() )
		{
			fFields &= ~BEGINNING;
		}
	}
	
	/**
	 * Returns true if this partition is the beginning portion of an mxml tag
	 * 
	 * @return true if this partition is the beginning portion of an mxml tag
	 */
	public boolean isBeginningOfTag()
	{
		if( (fFields & BEGINNING) == BEGINNING )
			return true;
		
		return false;
	}

	/**
	 * Sets the status if this partition is the end portion of a tag
	 * 
	 * NOTE: It is valid to have BEGINNING and END at the same time if the mxml example contains, say "<mx:VBox/>".
	 * 
	 * @param isEnd - true if the partition is the end portion of a tag
	 */
	public void setIsEndofTag(boolean isEnd)
	{
		if( isEnd )
		{
			fFields |= END;
		}
		else if( isEndofTag() )
		{
			fFields &= ~END;
		}
	}
	
	/**
	 * Returns true if this partition represents the end portion of an mxml tag
	 * 
	 * @return true if this partition represents the end portion of an mxml tag
	 */
	public boolean isEndofTag()
	{
		if( (fFields & END) == END )
			return true;
		
		return false;
	}
	
	/**
	 * Sets the status if this partition is an inline script
	 * 
	 * @param inline - true if the partition represents an inline script
	 */
	public void setIsInline(boolean inline)
	{
		if( inline )
		{
			fFields |= INLINE;
		}
		else if( isInline() )
		{
			fFields &= ~INLINE; 
		}
	}
	
	/**
	 * Returns true if the partition represents an inline script
	 * 
	 * @return true if the partition represents an inline script
	 */
	public boolean isInline()
	{
		if( (fFields & INLINE) == INLINE )
			return true;
		
		return false;
	}
	
	/**
	 * Sets the status if this partition is single quoted
	 * 
	 * @param singleQuote - true if the partition is single quoted
	 */
	public void setIsSingleQuote(boolean singleQuote)
	{
		if( singleQuote )
		{
			fFields |= SINGLE_QUOTE;
		}
		else if( isSingleQuote() )
		{
			fFields &= ~SINGLE_QUOTE;
		}
	}
	
	/**
	 * Returns true if the partition is single quoted
	 * 
	 * @return true if the partition is single quoted
	 */
	public boolean isSingleQuote()
	{
		if( (fFields & SINGLE_QUOTE) == SINGLE_QUOTE )
			return true;
		
		return false;
	}		
	
	/**
	 * Sets the status if this partition is an inline data binding
	 * 
	 * @param databinding - true if the partition represents an inline data binding
	 */
	public void setIsDataBinding(boolean databinding)
	{
		if( databinding )
		{
			fFields |= DATABINDING;
		}
		else if( isDataBinding() )
		{
			fFields &= ~DATABINDING; 
		}
	}
	
	/**
	 * Returns true if the partition represents an inline data binding
	 * 
	 * @return true if the partition represents an inline data binding
	 */
	public boolean isDataBinding()
	{
		if( (fFields & DATABINDING) == DATABINDING )
			return true;
		
		return false;
	}

	/**
	 * Gets the full parition type the partition represents
	 * @return the full parition type
	 */
	public String getFullType()
	{
		// The type followed by the tag name, e.g. type "t" with tag "mx:VBox" gives "tmx:VBox".
		return getType() + fTagName;
	}
	
	/**
	 * Returns true if the offset lies within this partition, end included,
	 * and the partition is not deleted.
	 */
    public boolean includes(int offset)
    {
        if (isDeleted)
        {
            return false;
        }
        
        // Both ends are inclusive. Offset 10 with length 5 includes 10 through 15, and a
        // zero-length partition includes its own offset.
        if (this.offset <= offset && offset <= this.offset + length)
        {
            return true;
        }

        return false;
    }

    /**
     * Adapts this partition to an ASPartition or a CSSPartition.
     */
    public Object getAdapter(Class clazz)
    {
    	// Returns null for any class other than ASPartition or CSSPartition. Start and stop region
    	// values depend on the type id.
    	if (clazz == ASPartition.class)
    	{
    		int end;
    		int start;
    		
    		ASPartition retVal = new ASPartition(getOffset(), getLength(), getTypeID());
    		retVal.setPartitionIndex(getPartitionIndex());
    		// For ASPartition: 4 ("ag") uses 0/0, 5 ("ac") start 2 and stop 0, 28 ("ad") 3/3, 18
    		// ("as") 1/1, and any other id 2/2.
    		start = end = 2;
    		switch(retVal.getTypeID()) {
    		case 4:
    			start = end = 0;
    			break;
    		case 5:
    			end = 0;
                break;
    		case 28:
    			end = 3;
    			start = 3;
                break;
    		case 18:
    			end = 1;
    			start = 1;
    			break;
    		}
    		// Of the MXML flags, only the single-quote flag is carried to the adapted partition.
    		// The tag name and other flags are dropped.
    		retVal.isSingleQuote = isSingleQuote();
            retVal.initializeStartRegion(start);
            retVal.initializeStopRegion(end);
            
    		return retVal;
    	}
        else if (clazz == CSSPartition.class)
        {
            int start;
            int end;
            CSSPartition retVal = new CSSPartition(getOffset(), getLength(), getTypeID());
            retVal.setPartitionIndex(getPartitionIndex());
            // For CSSPartition: 301 ("css") uses 1/1, 302 ("csml") 2/2, 304 ("cs") 0/0, and any
            // other id 2/2.
            switch(retVal.getTypeID()) {
            case 301:
                end = 1;
                start = 1;
                break;
            case 302:
                end = 2;
                start = 2;
                break;
            case 304:
                end = 0;
                start = 0;
                break;
            default:
                end = 2;
                start = 2;
                break;
            }
            retVal.isSingleQuote = isSingleQuote();
            retVal.initializeStartRegion(start);
            retVal.initializeStopRegion(end);

            return retVal;
        }
    	return null;
    }

    /**
     * Maps the type id of this partition to its partition type.
     */
    public String getType()
    {
        // Unmapped ids return "g", the same as id 19, so they read as the default content type.
        switch (fTypeID)
        {
	       case 3:
	    	   return "au";

	       case 4:
	    	   return "ag";

	       case 5:
	    	   return "ac";

	       case 8:
	    	   return "mc";

	       case 18:
	    	   return "as";

	       case 19:
	    	   return "g";

	       case 28:
	    	   return "ad";

	       case 111:
	    	   return "c";

	       case 123:
	           return "ar";

	       case 132:
	           return "x";

	       case 155:
	           return "s";

	       case 166:
	           return "m";

	       case 177:
	           return "md";

	       case 188:
	           return "csg";

	       case 229:
	           return "ae";

	       case 233:
	           return "cdt";

	       case 244:
	           return "ctg";
	           
	       case 255:
	           return "ua";
	           
	       case 266:
	    	   return "dt";

	       case 277:
	    	   return "n";

	       case 288:
	    	   return "mxs";

	       case 301:
	    	   return "css";

	       case 302:
	    	   return "csml";

	       case 304:
	    	   return "cs";

	       case 333:
	    	   return "cd";

	       case 343:
               return "t";

	       case 344:
               return "ct";

	       case 777:
               return "aq";

	       default:
	    	   return "g";
        }
    }
}
