package com.adobe.flash.compiler.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ActionScript compiler's prefix map: the XML namespace prefixes of a document (MXML
 * xmlns attributes, CSS @namespace rules) and the namespace URI each stands for, in the order they were
 * declared. "" is the default (unprefixed) namespace. A plain value; see MutablePrefixMap to fill one.
 */
public class PrefixMap
{
	final Map<String, String> fMap = new LinkedHashMap<String, String>();

	public PrefixMap()
	{
	}

	/** A copy of the other map. */
	public PrefixMap(PrefixMap other)
	{
		if (other != null)
			fMap.putAll(other.fMap);
	}

	/** The namespace URI the prefix stands for; null if the prefix is not declared. */
	public String getNamespaceForPrefix(String prefix)
	{
		return fMap.get(prefix == null ? "" : prefix); //$NON-NLS-1$
	}

	/** The prefixes declared for the namespace URI, in the order they were declared. */
	public String[] getPrefixesForNamespace(String namespace)
	{
		List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : fMap.entrySet())
		{
			if (entry.getValue().equals(namespace))
				prefixes.add(entry.getKey());
		}
		return prefixes.toArray(new String[prefixes.size()]);
	}

	/** Whether the prefix is declared. */
	public boolean containsPrefix(String prefix)
	{
		return fMap.containsKey(prefix == null ? "" : prefix); //$NON-NLS-1$
	}

	/** Whether some prefix stands for the namespace URI. */
	public boolean containsNamespace(String namespace)
	{
		return fMap.containsValue(namespace);
	}

	/** All the declared prefixes, in the order they were declared. */
	public String[] getAllPrefixes()
	{
		return fMap.keySet().toArray(new String[fMap.size()]);
	}

	/** All the namespaces some prefix stands for, each once, in the order they were declared. */
	public String[] getAllNamespaces()
	{
		List<String> namespaces = new ArrayList<String>();
		for (String namespace : fMap.values())
		{
			if (!namespaces.contains(namespace))
				namespaces.add(namespace);
		}
		return namespaces.toArray(new String[namespaces.size()]);
	}

	/** The number of declared prefixes. */
	public int getNumPrefixes()
	{
		return fMap.size();
	}

	/** A mutable copy of this map. */
	public MutablePrefixMap toMutable()
	{
		MutablePrefixMap copy = new MutablePrefixMap();
		copy.fMap.putAll(fMap);
		return copy;
	}

	/** A copy of this map, one that may be changed (see toMutable). */
	@Override
	public PrefixMap clone()
	{
		return toMutable();
	}

	/** Maps are equal when they declare the same prefixes for the same namespaces (in any order). */
	@Override
	public boolean equals(Object other)
	{
		return other instanceof PrefixMap && fMap.equals(((PrefixMap)other).fMap);
	}

	@Override
	public int hashCode()
	{
		return fMap.hashCode();
	}

	@Override
	public String toString()
	{
		return fMap.toString();
	}
}
