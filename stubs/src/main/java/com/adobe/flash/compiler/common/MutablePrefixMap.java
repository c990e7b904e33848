package com.adobe.flash.compiler.common;

/**
 * Stand-in for the ActionScript compiler's mutable prefix map: a PrefixMap that callers fill, a prefix
 * (null or "" for the default namespace) at a time. Declaring a prefix again replaces its namespace.
 */
public class MutablePrefixMap extends PrefixMap
{
	public MutablePrefixMap()
	{
	}

	/** Declares the prefix for the namespace URI; a null prefix or namespace counts as "". */
	public void add(String prefix, String namespace)
	{
		fMap.put(prefix == null ? "" : prefix, namespace == null ? "" : namespace); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Removes the prefix. */
	public void remove(String prefix)
	{
		fMap.remove(prefix == null ? "" : prefix); //$NON-NLS-1$
	}
}
