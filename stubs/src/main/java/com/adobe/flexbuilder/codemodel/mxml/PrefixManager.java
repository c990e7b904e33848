package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the code model's prefix manager: finds the prefix declared for a namespace in a prefix
 * map, and makes up a new one that the map does not use yet.
 */
public class PrefixManager
{
	/** The prefixes declared: a copy of the map the manager was made with. */
	protected final MutablePrefixMap fExistingPrefixes;

	/** The prefixes createUnusedPrefix made up, not declared yet, with their namespaces. */
	protected final MutablePrefixMap fAssignedUnusedPrefixes = new MutablePrefixMap();

	public PrefixManager(PrefixMap map)
	{
		fExistingPrefixes = map == null ? new MutablePrefixMap() : map.toMutable();
	}

	/** A prefix manager of the prefixes the provider's root tag declares. */
	public PrefixManager(IMXMLDataProvider provider)
	{
		this(provider == null ? null : provider.getRootTagNamespaceMap());
	}

	/** The first prefix declared for the namespace; null if none. */
	public String getExistingPrefix(String namespace)
	{
		String[] prefixes = fExistingPrefixes.getPrefixesForNamespace(namespace);
		return prefixes.length == 0 ? null : prefixes[0];
	}

	/** Whether a prefix is declared for the namespace. */
	public boolean hasPrefix(String namespace)
	{
		return fExistingPrefixes.containsNamespace(namespace);
	}

	/**
	 * A prefix for the namespace that is neither declared nor made up for another namespace yet: the
	 * suggested one (see NamespaceUtils.getSuggestedPrefixForNamespace), followed by 2, 3... if it is
	 * taken. The prefix made up for the namespace before, if any, is given again. It is kept as
	 * assigned but unused until it is declared.
	 *
	 * @param project the project the prefix is for (unused by the stand-in); may be null
	 */
	public String createUnusedPrefix(String namespace, IProject project)
	{
		String[] assigned = fAssignedUnusedPrefixes.getPrefixesForNamespace(namespace);
		if (assigned.length > 0 && !fExistingPrefixes.containsPrefix(assigned[0]))
			return assigned[0];
		String base = NamespaceUtils.getSuggestedPrefixForNamespace(namespace);
		if (base == null || base.isEmpty())
			base = "ns"; //$NON-NLS-1$
		String prefix = base;
		for (int i = 2; fExistingPrefixes.containsPrefix(prefix) || fAssignedUnusedPrefixes.containsPrefix(prefix); i++)
			prefix = base + i;
		fAssignedUnusedPrefixes.add(prefix, namespace);
		return prefix;
	}
}
