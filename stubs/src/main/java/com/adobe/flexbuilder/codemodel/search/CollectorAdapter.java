package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's collector of search results (see ISearchIndex.getOccurrences): the
 * search hands it each occurrence in turn and stops when it answers false.
 */
public class CollectorAdapter
{
	/**
	 * Takes an occurrence. This one keeps nothing and asks for more.
	 * 
	 * @return whether the search goes on
	 */
	public boolean addOccurrence(IOccurrence result)
	{
		return true;
	}
}
