package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's search filter: which occurrences of a definition a search (see
 * ISearchIndex) reports. A plain value.
 */
public class SearchFilter
{
	/** References and declarations. */
	public static final SearchFilter ALL_OCCURRENCES = new SearchFilter(true, true, false, 1);

	/** References only (no declaration). */
	public static final SearchFilter REFERENCES_FILTER = new SearchFilter(true, false, false, 1);

	/** Declarations only. */
	public static final SearchFilter DECLARATIONS_FILTER = new SearchFilter(false, true, false, 1);

	private final boolean fReferences;
	private final boolean fDeclarations;
	private final boolean fStringMatches;
	private final int fDepth;

	/**
	 * @param references whether references are reported
	 * @param declarations whether declarations are reported
	 * @param stringMatches whether matches inside string literals and comments are reported (the
	 *            stand-in index has none)
	 * @param depth how far the search follows related definitions (kept, not used)
	 */
	public SearchFilter(boolean references, boolean declarations, boolean stringMatches, int depth)
	{
		fReferences = references;
		fDeclarations = declarations;
		fStringMatches = stringMatches;
		fDepth = depth;
	}

	/** A filter that follows related definitions one level deep. */
	public SearchFilter(boolean references, boolean declarations, boolean stringMatches)
	{
		this(references, declarations, stringMatches, 1);
	}

	protected SearchFilter(SearchFilter other)
	{
		this(other.fReferences, other.fDeclarations, other.fStringMatches, other.fDepth);
	}

	public boolean includeReferences()
	{
		return fReferences;
	}

	public boolean includeDeclarations()
	{
		return fDeclarations;
	}

	public boolean includeStringMatches()
	{
		return fStringMatches;
	}

	public int getDepth()
	{
		return fDepth;
	}
}
