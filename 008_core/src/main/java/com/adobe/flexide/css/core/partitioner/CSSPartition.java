/*
 * Partition that maps the numeric CSS type IDs set by CSSPartitionUpdater to content type names.
 */
package com.adobe.flexide.css.core.partitioner;

import com.adobe.flexide.editorcore.partitioner.GenericPartition;

public class CSSPartition extends GenericPartition
{

    public CSSPartition(int offset, int length, int type)
    {
        // Options default to 0.
        super(offset, length, 0, type);
    }

    public CSSPartition(GenericPartition position)
    {
        super(position);
    }

    public CSSPartition(int start, int length, int options, int type)
    {
        super(start, length, options, type);
    }

    public String getType()
    {
        // Type 301 maps to "css" and 302 to "csml"; 304 and any unknown ID fall through to "cs".
        switch (this.fTypeID)
        {
            // string literal
            case 301:
                return "css";
            // comment
            case 302:
                return "csml";
            // everything else
            case 304:
            default:
                return "cs";
        }
    }
}
