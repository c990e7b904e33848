package com.adobe.flash.compiler.common;

import com.adobe.flash.compiler.mxml.MXMLData;

/**
 * Stand-in for the ActionScript compiler's prefixed XML name: a tag name as written (prefix:localName, or
 * localName for the default namespace) resolved with a prefix map to its namespace URI and local name.
 * An undeclared prefix resolves to the namespace "". Equal to the XMLName of the same namespace and name.
 */
public class PrefixedXMLName extends XMLName
{
	private final String fPrefix;
	private final String fRawName;

	/** The name resolved with the map; a null map resolves nothing. */
	public PrefixedXMLName(String rawName, PrefixMap prefixMap)
	{
		super(resolve(prefixOf(rawName), prefixMap), localNameOf(rawName));
		fRawName = rawName == null ? "" : rawName; //$NON-NLS-1$
		fPrefix = prefixOf(rawName);
	}

	/** The name resolved with the prefixes the document declares (its root tag's first). */
	public PrefixedXMLName(String rawName, MXMLData data)
	{
		this(rawName, prefixMapOf(data));
	}

	private static PrefixMap prefixMapOf(MXMLData data)
	{
		if (data == null)
			return null;
		MutablePrefixMap map = new MutablePrefixMap();
		PrefixMap root = data.getRootTagPrefixMap();
		if (root != null)
			map = root.toMutable();
		PrefixMap all = data.getDocumentPrefixMap();
		for (String prefix : all.getAllPrefixes())
		{
			if (!map.containsPrefix(prefix))
				map.add(prefix, all.getNamespaceForPrefix(prefix));
		}
		return map;
	}

	private static String prefixOf(String rawName)
	{
		int colon = rawName == null ? -1 : rawName.indexOf(':');
		return colon < 0 ? "" : rawName.substring(0, colon); //$NON-NLS-1$
	}

	private static String localNameOf(String rawName)
	{
		int colon = rawName == null ? -1 : rawName.indexOf(':');
		return colon < 0 ? rawName : rawName.substring(colon + 1);
	}

	private static String resolve(String prefix, PrefixMap prefixMap)
	{
		String namespace = prefixMap == null ? null : prefixMap.getNamespaceForPrefix(prefix);
		return namespace == null ? "" : namespace; //$NON-NLS-1$
	}

	/** The prefix as written; "" for none. */
	public String getPrefix()
	{
		return fPrefix;
	}

	/** The name as written, prefix included. */
	public String getRawName()
	{
		return fRawName;
	}
}
