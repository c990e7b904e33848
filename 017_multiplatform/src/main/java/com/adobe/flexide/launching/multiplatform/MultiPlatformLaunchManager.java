package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Singleton registry of launch handlers per platform id, plus a package type stored per package
 * path.
 */
public class MultiPlatformLaunchManager
{
	public static boolean IS_EMULATOR_ENABLED = false;
	public static String EMULATOR_ID = "com.adobe.flexide.multiplatform.android.launching.AndroidEmulatorLaunchHandler"; //$NON-NLS-1$
	
	private static final MultiPlatformLaunchManager INSTANCE = new MultiPlatformLaunchManager();
	private HashMap<String, Collection<IMultiPlatformLaunchHandler>> platformLaunchHandlersMap;
	private HashMap<IPath, Object> fGeneratedPackageTypeMap;
	
	public static synchronized MultiPlatformLaunchManager getManager()
	{
		return INSTANCE;
	}
	
	private MultiPlatformLaunchManager(){}
	
	/**
	 * Handlers are kept in the order they are registered. Adding the same handler twice keeps both
	 * entries.
	 */
	public synchronized void addPlatformLaunchHandler(String platformId, IMultiPlatformLaunchHandler launchHandler)
	{
		// Initialize the launch handlers map on first use.
		if(platformLaunchHandlersMap == null)
		{
			platformLaunchHandlersMap = new HashMap<String, Collection<IMultiPlatformLaunchHandler>>();
		}
		
		// Create the handler list for the given platformId if it has none yet
		if(!platformLaunchHandlersMap.containsKey(platformId))
		{
			platformLaunchHandlersMap.put(platformId, new ArrayList<IMultiPlatformLaunchHandler>());
		}
		
		platformLaunchHandlersMap.get(platformId).add(launchHandler);
	}
	
	/**
	 * Returns the stored list itself, not a copy. Returns null when the platform has no handlers,
	 * rather than an empty list.
	 */
	public synchronized Collection<IMultiPlatformLaunchHandler> getPlatformLaunchHandlers(String platformId)
	{
		if(platformLaunchHandlersMap != null && platformLaunchHandlersMap.containsKey(platformId))
			return platformLaunchHandlersMap.get(platformId);
		
		return null;
	}
	
	/**
	 * Null means the platform has no handlers at all. An empty list means it has handlers, but
	 * none of them support the mode.
	 */
	public synchronized Collection<IMultiPlatformLaunchHandler> getPlatformLaunchHandlers(String platformId, String launchMode)
	{
		Collection<IMultiPlatformLaunchHandler> launchHandlers = getPlatformLaunchHandlers(platformId);
		
		if(launchHandlers == null)
			return null;
		
		Collection<IMultiPlatformLaunchHandler> supportedLaunchHandlers = new ArrayList<IMultiPlatformLaunchHandler>();
		for(IMultiPlatformLaunchHandler handler : launchHandlers)
		{
			if(handler.isEnabledForLaunchMode(launchMode))
			{
				supportedLaunchHandlers.add(handler);
			}
		}
		
		return supportedLaunchHandlers;
	}

	public synchronized Object getPackageType(IPath packagePath)
	{	
		return (fGeneratedPackageTypeMap != null) ? fGeneratedPackageTypeMap.get(packagePath): null;
	}

	/**
	 * The map is created lazily on first use. Both accessors are synchronized.
	 */
	public synchronized void setPackageType(IPath packagePath, Object packageType)
	{	
		if (fGeneratedPackageTypeMap == null)
			fGeneratedPackageTypeMap = new HashMap<IPath, Object>();
		
		fGeneratedPackageTypeMap.put(packagePath, packageType);
	}
	
	/**
	 * Get the AIR identifier of the platform: the upper-cased first three
	 * characters of the platform's short name.
	 * @param platform the target platform
	 * @return the AIR identifier of at most 3 characters.  
	 * 		If no platform provided, null will be returned.
	 */
	public String getPlatformAIRIdentifier(IPlatform platform)
	{
		if (platform == null)
		{
			return null;
		}
		else
		{
			String platformName = platform.getShortName();
			// For example, "Android" gives "AND" and "ab" gives "AB".
			return (platformName.length() < 3) ? platformName.toUpperCase() : platformName.substring(0, 3).toUpperCase();		
		}
	}
	
	/**
	 * Check to see if the version installed on the device is older than the project SDK version
	 * 
	 * @param projectVersion - The SDK version used to compile the AIR application
	 * @param deviceVersion - The version installed on the device
	 * @return true if the device has no version or an older one
	 */
    public static boolean shouldInstallAIR(Version projectVersion, Version deviceVersion)
    {
        if (deviceVersion == null)
            return true;
        
        // A null device version means AIR is not installed, so it must be installed.
        String projectVersionQualifer = projectVersion.getQualifier();
        
        // Drop extra trailing qualifier digits when they amount to zero
        int trimIndex = deviceVersion.getQualifier().length();
        // Example: project qualifier "12340" against device "1234". The removed tail is "0", so
        // the project qualifier becomes "1234" and the versions compare equal. A nonzero tail
        // leaves the project version unchanged. A tail that is not numeric throws
        // NumberFormatException.
        if (projectVersionQualifer.length() > trimIndex)
        {
            String removedSubstring = projectVersionQualifer.substring(trimIndex);
            projectVersionQualifer = projectVersionQualifer.substring(0, trimIndex);
            
            if (Integer.parseInt(removedSubstring) == 0)
                projectVersion = new Version(projectVersion.getMajor(), projectVersion.getMinor(), projectVersion.getMicro(), projectVersionQualifer);
        }
        
        // Only a strictly newer project version asks for installation.
        if (projectVersion.compareTo(deviceVersion) > 0)
            return true;
        
        return false;
    }
    
    public static boolean shouldAddLaunchHandler(String launchHandlerID){
    	
    	// Only the emulator handler is filtered, and only while the flag is off. Null ids pass.
    	if (launchHandlerID != null && launchHandlerID.equals(EMULATOR_ID) && !IS_EMULATOR_ENABLED)
    	{
    		return false;
    	}
    	
    	return true;
    }
}
