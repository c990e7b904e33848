package com.adobe.flexbuilder.codemodel.tooling.partitioner;

/**
 * Stand-in for the code model's partition content types, as the partitions' getType answers them
 * (ASPartition, MXMLPartition, CSSPartition).
 */
public interface IPartitionerConstants
{
	/**
	 * ActionScript: "ag" code, "as" string, "ar" regular expression, "ac" line comment, "au", "ad" ASDoc
	 * comment, "mc" block comment.
	 */
	String[] ACTIONSCRIPT_PARTITION_TYPES = {"ag", "as", "ar", "ac", "au", "ad", "mc"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** CSS: "cs" rules, "css" string, "csml" comment. */
	String[] CSS_PARTITION_TYPES = {"cs", "css", "csml"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * MXML: the types of MXMLPartition that neither the ActionScript partitioner ("s", "ae", "m" and the
	 * ActionScript types) nor the CSS one ("csg" and the CSS types) answers.
	 */
	String[] MXML_PARTITION_TYPES = {"g", "c", "x", "md", "cdt", "ctg", "ua", "dt", "n", "mxs", "cd", "t", "ct", "aq"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
}
