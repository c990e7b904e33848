/*
 * Plugin activator. On start it reads a comma-separated list of disabled platform IDs from the
 * plugin options and wraps each enabled platform extension in a proxy. Each proxy is registered
 * with MultiPlatformManager as a normal or test platform, and the manager then builds mnemonic
 * names. Device preferences are created lazily and kept in sync with the plugin preferences.
 * Platform permissions are gathered lazily from extensions into a per-platform cache, and one
 * platform's entry can be reloaded on demand.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.IPreferenceListDelta;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.devices.DevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class MultiPlatformPlugin extends Plugin
{
    public static final String PLUGIN_ID = "com.adobe.flexide.project.multiplatform";//$NON-NLS-1$
    /**
     * Set only after registerPlatforms has finished, so getDefault() returns null while platforms
     * are being registered.
     */
    private static MultiPlatformPlugin plugin;
	
    private IDevicePreferences fDevicePreferences;
    /**
     * Permissions by platform ID, filled on first use by getAllPlatformPermissions and later
     * replaced only per platform by forced reloads.
     */
    private HashMap<String, List<IPlatformPermissions>> fPermissions;
    /**
     * Holds either a fixed-size list from Arrays.asList or an empty list; getDisabledPlatformIds
     * returns this same instance.
     */
    private List<String> fDisabledPlatformIDs;
    
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        registerPlatforms();
        plugin = this;
   }
    
    private void registerPlatforms() {
        PluginProperties props = new PluginProperties(getBundle());
        String pluginIdentifier = getBundle().getSymbolicName();
        String disabledPlatformsStr = props.getOption(pluginIdentifier + "/disabledPlatforms"); //$NON-NLS-1$
        
        // The value is split on commas with no trimming, so "idA,idB" gives [idA, idB], while
        // "idA, idB" gives a second entry with a leading space.
        if(disabledPlatformsStr != null)
        	fDisabledPlatformIDs = Arrays.asList(disabledPlatformsStr.split(",")); //$NON-NLS-1$
        else
        	fDisabledPlatformIDs = new ArrayList<String>(0);

	    IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IConfigurationElement elements[] = registry.getConfigurationElementsFor("com.adobe.flexide.project.multiplatform.platformTarget"); //$NON-NLS-1$
	    for(int j = 0; j < elements.length; j++) {
	    	// Only "platform" elements are read, and an element whose platformId attribute is in
	    	// the disabled list is skipped before any proxy is made.
	    	if(elements[j].getName().equals("platform")) { //$NON-NLS-1$
	    		if(fDisabledPlatformIDs.contains(elements[j].getAttribute("platformId")))
	    			continue;
	    		PlatformTargetProxy provider = new PlatformTargetProxy(elements[j]);
		        
		        // The isTest value is compared without regard to case, so "TRUE" also registers a
		        // test platform; a missing or different value registers a normal one.
		        if(elements[j].getAttribute("isTest") != null && elements[j].getAttribute("isTest").equalsIgnoreCase("true")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        	MultiPlatformManager.getManager().addTestPlatform(provider);
		        else 
		        	MultiPlatformManager.getManager().addPlatform(provider);
	    	}
	    }
	    // Called once, after every enabled platform has been added, so the names are built over
	    // the complete set.
	    MultiPlatformManager.getManager().buildPlatformMnemonicNames();
    }
    
    public List<String> getDisabledPlatformIds()
	{
    	return fDisabledPlatformIDs;
	}
    
	public IDevicePreferences getDevicePreferences() {
		
		// Locking on this instance keeps two concurrent first calls from creating two preference
		// objects.
		synchronized(this) {
			if (fDevicePreferences == null) {
				fDevicePreferences =  new DevicePreferences();
				try {
					// If loading throws, the error is logged and the object is still cached and
					// returned, but without the change listener, which is added only after a
					// successful load.
					fDevicePreferences.loadFromPreferenceStore(getPluginPreferences());
					fDevicePreferences.addPreferenceListChangeListener(new IPreferenceListChangeListener() {
	
						public void preferenceListChanged(IPreferenceListDelta delta) {
							try {
								// Each change writes the whole device list into the plugin
								// preferences and then saves them; a failure is only logged.
								fDevicePreferences.saveToPrefStore(getPluginPreferences(), false);
								savePluginPreferences();
							} catch (CoreException e) {
								GlobalLog.log("Error saving VirtualDevice preferences", e);
							}
						}
					});
				} catch (CoreException e) {
					GlobalLog.log("Error loading VirtualDevice preferences", e);
				}
			}
			return fDevicePreferences;
		}
	}
	private HashMap<String, List<IPlatformPermissions>> getAllPlatformPermissions() {
		if(fPermissions == null) {
			fPermissions = new HashMap<String, List<IPlatformPermissions>>();
			
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement elements[] = registry.getConfigurationElementsFor("com.adobe.flexide.project.multiplatform.platformPermission"); //$NON-NLS-1$
			for(int j = 0; j < elements.length; j++) {
				// Declared permissions and permission groups are wrapped directly and filed under
				// the platform ID they report; any without a platform ID are dropped.
				if(elements[j].getName().equals("permission") || elements[j].getName().equals("permissionGroup")) { //$NON-NLS-1$ //$NON-NLS-2$
					IPlatformPermissions permissions = new PlatformPermissions(elements[j]);
					if(permissions.getPlatformID() != null) {
						List<IPlatformPermissions> platformPermissions = fPermissions.get(permissions.getPlatformID());
						if(platformPermissions == null) {
							platformPermissions = new ArrayList<IPlatformPermissions>();
							fPermissions.put(permissions.getPlatformID(), platformPermissions);
						}
						
						platformPermissions.add(permissions);
					}
				}
				else if(elements[j].getName().equals("permissionProvider")) { //$NON-NLS-1$
					// Providers are instantiated from their class attribute, and their permissions
					// are appended to the same list as declared ones, so one platform can hold
					// both kinds in registry order.
					String platformID = elements[j].getAttribute("platformID"); //$NON-NLS-1$
					if(platformID != null) {
						Collection<IPlatformPermissions> permissions = getPlatformPermissionsFromProvider(elements[j]);
						if(permissions != null) {
							List<IPlatformPermissions> platformPermissions = fPermissions.get(platformID);
							if(platformPermissions == null) {
								platformPermissions = new ArrayList<IPlatformPermissions>();
								fPermissions.put(platformID, platformPermissions);
							}
							platformPermissions.addAll(permissions);
						}
					}
				}
			}
		}
		
		return fPermissions;
	}

	private Collection<IPlatformPermissions> getPlatformPermissionsFromProvider(IConfigurationElement element) {
		try {
			IPlatformPermissionsProvider provider = (IPlatformPermissionsProvider)element.createExecutableExtension("class"); //$NON-NLS-1$
			// A null provider and a failed creation both yield null, which callers treat as
			// nothing to add.
			if(provider == null) return null;
			
			return provider.getPlatformPermissions();
		} catch (CoreException e) {
			GlobalLog.log("Failed to get permissions provider class from extension", e); //$NON-NLS-1$
			return null;
		}
	}
	
	public List<IPlatformPermissions> getPlatformPermissions(String platformID) {
		return getPlatformPermissions(platformID, false);
	}
	
	/**
	 * Both paths return the list held in the cache, so a caller's edits to it affect later
	 * lookups. A forced reload made before anything is cached falls through to the normal lazy
	 * load.
	 */
	public List<IPlatformPermissions> getPlatformPermissions(String platformID, boolean forceReload) {
		// On a forced reload the cached permissions of this platform are replaced by those of its provider.
		if(forceReload && fPermissions != null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement elements[] = registry.getConfigurationElementsFor("com.adobe.flexide.project.multiplatform.platformPermission"); //$NON-NLS-1$
			// The loop stops at the first permissionProvider whose platformID matches. The new
			// entry holds only that provider's permissions. If the provider yields null, null is
			// returned and the old entry stays.
			for(int j = 0; j < elements.length; j++) {
				if(elements[j].getName().equals("permissionProvider")) { //$NON-NLS-1$
					String elementPlatformID = elements[j].getAttribute("platformID"); //$NON-NLS-1$
					if(elementPlatformID != null && elementPlatformID.equals(platformID)) {
						Collection<IPlatformPermissions> permissions = getPlatformPermissionsFromProvider(elements[j]);
						if(permissions != null) {
							List<IPlatformPermissions> platformPermissions = new ArrayList<IPlatformPermissions>();
							platformPermissions.addAll(permissions);
							fPermissions.put(platformID, platformPermissions);
							return platformPermissions;
						}
						else
							return null;
					}
				}
			}
		}
		else
			return getAllPlatformPermissions().get(platformID);
		
		// Reached only on a forced reload that finds no matching provider; the cache is left
		// unchanged.
		return null;
	}

	public IEclipsePreferences getPreferenceStore() {
		// Instance scope keeps these values per workspace, under the bundle's symbolic name.
		IScopeContext context = new InstanceScope();
		return context.getNode(getBundle().getSymbolicName());
	}
	
	   public void stop(BundleContext context) throws Exception
	    {
		   // The static reference is cleared before the superclass stops, so getDefault() returns
		   // null during shutdown.
		   plugin = null;
	        super.stop(context);
	    }

	    public static MultiPlatformPlugin getDefault()
	    {
	        return plugin;
	    }
}
