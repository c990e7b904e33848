package com.adobe.flexide.launching.multiplatform.packaging;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the registered packaging contributors, one per contributing plug-in id.
 */
public class MultiPlatformPackagingContributorManager
{
	private static final MultiPlatformPackagingContributorManager manager = new MultiPlatformPackagingContributorManager();

	private final Map<String, IMultiPlatformPackagingContributor> contributors = new LinkedHashMap<String, IMultiPlatformPackagingContributor>();

	private MultiPlatformPackagingContributorManager()
	{
	}

	/**
	 * Returns the shared manager.
	 */
	public static MultiPlatformPackagingContributorManager getManager()
	{
		return manager;
	}

	/**
	 * Registers the contributor under the plug-in id; a later one with the same id replaces it.
	 */
	public synchronized void addPlatformPackagingExtension(String pluginId, IMultiPlatformPackagingContributor contributor)
	{
		if (contributor != null)
			contributors.put(pluginId, contributor);
	}

	/**
	 * Returns the registered contributors in registration order, or null when there are none.
	 */
	public synchronized IMultiPlatformPackagingContributor[] getPlatformPackagingExtensions()
	{
		if (contributors.isEmpty())
			return null;
		return contributors.values().toArray(new IMultiPlatformPackagingContributor[contributors.size()]);
	}
}
