package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Manages the multiplatform platform types. Held in a singleton.
 * 
 * @see IPlatform
 */
public class MultiPlatformManager {
	/**
	 * Both sets are created on the first add and keep registration order. Null means nothing has
	 * been registered yet.
	 */
	private Set<IPlatform> fPlatforms;
	private Set<IPlatform> fTestPlatforms;
	private HashMap<IPlatform, String> fPlatformMnemonicsNames;
	/**
	 * Created when the class loads, so getManager needs no null check.
	 */
	private static final MultiPlatformManager INSTANCE = 
		new MultiPlatformManager();
	
	private MultiPlatformManager() {
		super();
	}
	
	/**
	 * Returns the Apollo multiplatform manager. Adhere's to
	 * the singleton pattern.  
	 */
	public static MultiPlatformManager getManager()
	{
		return INSTANCE;
	}
	
	/**
	 * Adds a IPlatform target.
	 */
	public void addPlatform(IPlatform target) 
	{
		if (this.fPlatforms == null)
			this.fPlatforms = new LinkedHashSet<IPlatform>();
		this.fPlatforms.add(target);
	}
	
	/**
	 * Adds a IPlatform target for running unit tests. 
	 */
	public void addTestPlatform(IPlatform target) {
		if (this.fTestPlatforms == null)
			this.fTestPlatforms = new LinkedHashSet<IPlatform>();
		this.fTestPlatforms.add(target);
	}
	
	/**
	 * Returns an array of the platform types.
	 */
	public IPlatform[] getPlatforms()
	{
		// Returns an empty array when no platform has been added.
		if (this.fPlatforms == null)
			return new IPlatform[0];
		
		IPlatform[] foo = new IPlatform[0];
		return fPlatforms.toArray(foo);
	}
	
	/**
	 * Returns platforms which can be applied to the given project type. 
	 * 
	 * @param projectClazz The kind of project to return platform list for; one of
	 * IMultiPlatformProject.class or IMultiPlatformActionScriptProject.class
	 * @return An array of applicable platforms 
	 */
	public IPlatform[] getPlatformsForProjectType(java.lang.Class<?> projectClazz) {
		IPlatform[] platforms = getPlatforms();
		// This is a HashSet, so the result does not follow registration order.
		Set<IPlatform> filteredPlatforms = new HashSet<IPlatform>();
		
		// Only proxies are considered, so a platform added directly is never returned. A missing
		// or empty type set counts as supporting every project type.
		for (IPlatform platform : platforms) {
			if (platform instanceof PlatformTargetProxy) {
				Set<Class<?>> supportedProjects = ((PlatformTargetProxy)platform).getSupportedProjectTypes();
				if ( supportedProjects == null || supportedProjects.size() == 0 || supportedProjects.contains(projectClazz))
					filteredPlatforms.add(platform);
			} 
		}
		
		return filteredPlatforms.toArray(new IPlatform[0]); 
	}
	
	/**
	 * Returns an IPlatform based on the full name of the 
	 * platform type.
	 */
	public IPlatform getPlatformByName(String targetName)
	{
		// Exact, case-sensitive match; the first registered match wins.
		if (fPlatforms == null)
			return null;
		for(IPlatform target : fPlatforms)
		{
			String name = target.getName();
			if (name.equals(targetName))
				return target;
		}
		return null;
		
	}
	
	/**
	 * This returns a IPlatform based on the short name of the 
	 * platform type, ignoring case.
	 */
	public IPlatform getPlatformByShortName(String targetShortname)
	{
		if (fPlatforms == null)
			return null;
		for(IPlatform target : fPlatforms)
		{
			String shortName = target.getShortName();
			if (shortName.equalsIgnoreCase(targetShortname))
				return target;
		}
		return null;
		
	}
	
	/**
	 * Returns a IPlatform based on the platform id, also searching
	 * the test platforms.
	 */
	public IPlatform getPlatformByID(String platformID)
	{
		// Regular platforms are searched before test platforms, so a regular platform hides a test
		// platform with the same id.
		if (fPlatforms != null)
		for(IPlatform target : fPlatforms)
		{
			String id = target.getPlatformId();
			if (id.equals(platformID))
				return target;
		}
		
		if (fTestPlatforms != null) {
			// look through the test platforms
			for(IPlatform target : fTestPlatforms)
			{
				String id = target.getPlatformId();
				if (id.equals(platformID))
					return target;
			}
		}
		
		return null;
	}
	
	public String getPlatformSpecificHelpURL(IPlatform platform, String helpKeyword,IMultiPlatformActionScriptProject project) {
		if (platform != null) {
			try {
				// Any exception from the platform is swallowed, and the go link is used instead.
				String retval = platform.getURLForOnlineHelp(project, helpKeyword);
				if (retval != null && retval.length() > 0)
					return retval;
			}
			catch(Exception e) {
				// If the platforms implementing this function don't provide a good url
				// then fallback to adobe.com/go link.
			}
		}
		
		return LocalizationUtil.localizeGoURL("http://www.adobe.com/go/".concat(helpKeyword));
	}
	
	public String getPlatformMnemonicName(IPlatform platform)
	{
		// Before buildPlatformMnemonicNames runs, or for a platform not in the map, the plain name
		// is returned with no '&' marker.
		if (fPlatformMnemonicsNames != null && fPlatformMnemonicsNames.containsKey(platform))
		{
			String platformName = fPlatformMnemonicsNames.get(platform);
			return platformName;
		}
		return platform.getName();
	}
	
	/**
	 * Puts '&' before the first character of each name that no earlier platform has taken, in
	 * registration order, case-sensitive. Example: "Desktop" then "Device" gives "&Desktop" and
	 * "D&evice".
	 */
	public void buildPlatformMnemonicNames()
	{
		try {
			if (fPlatforms == null)
				return;
			
			// Rebuilt on every call, replacing any earlier names.
			fPlatformMnemonicsNames = new HashMap<IPlatform, String>(fPlatforms.size());
			
			Set<String> mnemonics = new HashSet<String>(fPlatforms.size());
			for(IPlatform plat : fPlatforms)
			{								
				String platformName = plat.getName();
				
				String firstUniqueChar = null;
				int i = 0;
				for(; i < platformName.length(); i++)
				{
					firstUniqueChar = platformName.substring(i, i+1);
					if (!mnemonics.contains(firstUniqueChar))
					{
						break;
					}
				}
				
				// If every character is already taken, i ends at the length, so '&' goes at the
				// end. Only an empty name leaves this null and stays unmarked.
				if (firstUniqueChar != null)
				{
					mnemonics.add(firstUniqueChar);
					platformName = platformName.substring(0, i) + "&" + platformName.substring(i);
				}
				
				fPlatformMnemonicsNames.put(plat, platformName);
			}
		}
		catch(Exception e)
		{
			// The map is already assigned, so after a failure it keeps the entries built so far.
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}
}
