package com.adobe.flexide.editorcore.filetemplates;

/**
 * The tag that stands for a class in MXML: its short name with the namespace prefix and URL it is
 * written with, e.g. "Button" with "s" and "library://ns.adobe.com/flex/spark".
 */
public class TagInfo
{
	private final String fName;

	private final String fNamespacePrefix;

	private final String fNamespaceURL;

	public TagInfo(String name, String namespacePrefix, String namespaceURL)
	{
		fName = name;
		fNamespacePrefix = namespacePrefix;
		fNamespaceURL = namespaceURL;
	}

	/**
	 * @return the tag name without prefix, e.g. "Button".
	 */
	public String getName()
	{
		return fName;
	}

	public String getNamespacePrefix()
	{
		return fNamespacePrefix;
	}

	public String getNamespaceURL()
	{
		return fNamespaceURL;
	}

	/**
	 * @return the tag name as written, with its prefix: e.g. "s:Button"; without one if the prefix is empty.
	 */
	@Override
	public String toString()
	{
		return fNamespacePrefix == null || fNamespacePrefix.isEmpty() ? fName : fNamespacePrefix + ":" + fName; //$NON-NLS-1$
	}
}
