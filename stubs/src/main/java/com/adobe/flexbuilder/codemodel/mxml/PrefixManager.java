package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the code model's prefix manager: finds the prefix declared for a namespace in a prefix
 * map, and makes up a new one that the map does not use yet.
 */
public class PrefixManager
{
	private final PrefixMap fMap;

	public PrefixManager(PrefixMap map)
	{
		fMap = map == null ? new PrefixMap() : map;
	}

	/** A prefix manager of the prefixes the provider's root tag declares. */
	public PrefixManager(IMXMLDataProvider provider)
	{
		this(provider == null ? null : provider.getRootTagNamespaceMap());
	}

	/** The first prefix declared for the namespace; null if none. */
	public String getExistingPrefix(String namespace)
	{
		String[] prefixes = fMap.getPrefixesForNamespace(namespace);
		return prefixes.length == 0 ? null : prefixes[0];
	}

	/**
	 * A prefix for the namespace that the map does not declare: the suggested one (see
	 * NamespaceUtils.getSuggestedPrefixForNamespace), followed by 2, 3... if it is taken.
	 *
	 * @param project the project the prefix is for (unused by the stand-in); may be null
	 */
	public String createUnusedPrefix(String namespace, IProject project)
	{
		String base = NamespaceUtils.getSuggestedPrefixForNamespace(namespace);
		if (base == null || base.isEmpty())
			base = "ns"; //$NON-NLS-1$
		String prefix = base;
		for (int i = 2; fMap.containsPrefix(prefix); i++)
			prefix = base + i;
		return prefix;
	}
}
