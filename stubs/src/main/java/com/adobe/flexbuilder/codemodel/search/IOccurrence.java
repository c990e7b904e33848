package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's occurrence found by a search (see ISearchIndex.getOccurrences): a
 * span of a file.
 */
public interface IOccurrence
{
	/** The absolute path of the file the occurrence is in. */
	String getPath();

	/** The offset of the occurrence's first character in its file. */
	int getStart();

	/** The offset just after the occurrence's last character. */
	int getEnd();

	/** The number of characters the occurrence spans. */
	int getLength();
}
