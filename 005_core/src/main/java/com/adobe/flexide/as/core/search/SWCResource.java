package com.adobe.flexide.as.core.search;

/**
 * The element of search matches found in a SWC library: it stands for the SWC, by name, so all
 * matches from one SWC are grouped under it in the search result.
 */
public class SWCResource
{
	private final String fName;

	public SWCResource(String name)
	{
		fName = name;
	}

	/**
	 * @return the name of the SWC
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * Two SWC resources are equal when they name the same SWC.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof SWCResource)
		{
			return fName == null ? ((SWCResource) obj).fName == null : fName.equals(((SWCResource) obj).fName);
		}
		return false;
	}

	public int hashCode()
	{
		return fName == null ? 0 : fName.hashCode();
	}

	/**
	 * The search view shows the SWC by its name.
	 */
	public String toString()
	{
		return fName;
	}
}
