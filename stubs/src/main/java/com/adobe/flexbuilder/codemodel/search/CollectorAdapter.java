package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's collector of search results (see ISearchIndex.getOccurrences): the
 * search hands it each occurrence in turn. What it answers is whether it took the occurrence; the
 * search goes on either way. A collector that is an ISearchProgressListener stops the search by
 * answering isCancelled() true.
 */
public class CollectorAdapter
{
	/**
	 * Takes an occurrence. This one keeps nothing.
	 *
	 * @return whether the collector took the occurrence
	 */
	public boolean addOccurrence(IOccurrence result)
	{
		return true;
	}
}
