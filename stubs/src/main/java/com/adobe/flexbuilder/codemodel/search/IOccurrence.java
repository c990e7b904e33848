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

	/**
	 * How likely the occurrence is a real reference to the definition searched for, from 0 to 1: 1 for
	 * an occurrence the code model resolved (see ITextualOccurrence for the others).
	 */
	default float getMatchPotential()
	{
		return 1f;
	}
}
