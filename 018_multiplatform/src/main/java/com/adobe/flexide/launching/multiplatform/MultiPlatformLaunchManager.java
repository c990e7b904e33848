package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;

/**
 * Singleton class that tracks registered platform launch handlers and generated package types.
 */
public class MultiPlatformLaunchManager
{
	private static final MultiPlatformLaunchManager INSTANCE = new MultiPlatformLaunchManager();
	/**
	 * Created on the first registration and null until then, so every reader checks for null
	 * before use.
	 */
	private HashMap<String,Collection<IMultiPlatformLaunchHandler> > platformLaunchHandlersMap;
	
	private HashMap<IPath, Object> fGeneratedPackageTypeMap;
	
	// Private constructor to prevent instance creation
	private MultiPlatformLaunchManager()
	{
	}

	/**
	 * Returns the only instance of the MultiPlatformLaunchManager.
	 * 
	 * @return The singleton instance of MultiPlatformLaunchManager
	 */
	public static synchronized MultiPlatformLaunchManager getManager()
	{
		return INSTANCE;
	}
	
	/**
	 * Adds a platform launch handler.
	 * 
	 * @param platformId
	 * @param launchHandler
	 */
	public synchronized void addPlatformLaunchHandler(String platformId, IMultiPlatformLaunchHandler launchHandler)
	{
		if (platformLaunchHandlersMap == null)
			platformLaunchHandlersMap = new HashMap<String, Collection<IMultiPlatformLaunchHandler> >();

		if (! platformLaunchHandlersMap.containsKey(platformId))
		{
			platformLaunchHandlersMap.put(platformId, new ArrayList<IMultiPlatformLaunchHandler>());
		}
		
		// Handlers keep registration order per platform, and registering the same handler twice
		// adds it twice.
		platformLaunchHandlersMap.get(platformId).add(launchHandler);
	}

	/**
	 * Returns registered platform launch handlers for a specific platfrom.
	 * 
	 * @param platformId
	 * @return A collection of registered platform launch handlers for a specific platform.
	 */
	public synchronized Collection<IMultiPlatformLaunchHandler> getPlatformLaunchHandlers(String platformId)
	{
		// Returns the stored list itself, so callers see later registrations. Returns null for a
		// platform with no handlers.
		if (platformLaunchHandlersMap != null && platformLaunchHandlersMap.containsKey(platformId))
			return platformLaunchHandlersMap.get(platformId);
		else
			return null;
	}

	/**
	 * Returns registered platform launch handlers for a specific platform and launch mode.
	 * 
	 * @param platformId
	 * @param launchMode
	 * @return A collection of registered platform launch handlers for a specific platform and launch mode.
	 */
	public synchronized Collection<IMultiPlatformLaunchHandler> getPlatformLaunchHandlers(String platformId, String launchMode)
	{
		Collection<IMultiPlatformLaunchHandler> launchHandlers = getPlatformLaunchHandlers(platformId);
		if (launchHandlers == null)
		    return null;
		
		// A known platform always gets a new list, which may be empty; null only ever means the
		// platform is unknown.
		Collection<IMultiPlatformLaunchHandler> supportedLaunchHandlers = new ArrayList<IMultiPlatformLaunchHandler>();
		
		for (IMultiPlatformLaunchHandler handler : launchHandlers)
		{
		    if (handler.isEnabledForLaunchMode(launchMode))
		    {
		        supportedLaunchHandlers.add(handler);
		    }
		}
		
		return supportedLaunchHandlers;
	}
	
	/**
	 * Returns the generated package type for a specified package path.
	 * 
	 * @param packagePath
	 * @return The package type for a specified package path.
	 */
	public synchronized Object getPackageType(IPath packagePath)
	{
		if (fGeneratedPackageTypeMap != null)
		{
			return fGeneratedPackageTypeMap.get(packagePath);
		}
		else
			return null;
	}

	/**
	 * Sets the package type for a package path.
	 * 
	 * @param packagePath
	 * @param packageType
	 */
	public synchronized void setPackageType(IPath packagePath, Object packageType)
	{
		if (fGeneratedPackageTypeMap == null)
		{
			// Created on first use; a later call for the same path replaces the earlier type.
			fGeneratedPackageTypeMap = new HashMap<IPath, Object>();
		}
		fGeneratedPackageTypeMap.put(packagePath, packageType);
	}
	
	/**
	 * Returns the AIR identifer for a specified platform, derived from the platform's short name.
     * 
     * @param platform
     * @return The AIR identifier for a specified platform.
     */
    public String getPlatformAIRIdentifier(IPlatform platform)
    {
        if (platform == null)
            return null;

        // getShortName must not return null. For example, "Desktop" gives "DES" and "AS" gives
        // "AS".
        String platformName = platform.getShortName();

        // The AIR identifier should be the first three letters of the platform name,
        // unless the name is less than three characters, such as AS
        return platformName.length() < 3 ? platformName.toUpperCase() : platformName.substring(0, 3).toUpperCase();
    }
}
