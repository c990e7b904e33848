/*
 * Plug-in activator that, on start, reads two extension points from the Eclipse extension registry
 * and registers launch handlers and packaging contributors with their managers. Only after that
 * does it publish itself as the shared instance and create the debug launch listener. On stop it
 * clears the shared instance and disposes the listener before stopping the base plug-in. Both
 * static fields are null until start has run.
 */
package com.adobe.flexide.launching.multiplatform.internal;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorProxy;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MultiPlatformLaunchingPlugin extends AbstractUIPlugin
{

	/**
	 * Assigned only after both registration passes finish, so getDefault returns null while
	 * registration runs and after stop.
	 */
	private static MultiPlatformLaunchingPlugin plugin;
	/**
	 * Created at the end of start and disposed in stop, so stop expects start to have run first.
	 */
	private static MultiPlatformDebugLaunchListener fDebugListener;
	
	/**
	 * The plug-in id
	 */
	public static final String PLUGIN_ID ="com.adobe.flexide.launching.multiplatform";
	
	public void start(BundleContext context) throws Exception
	{
	    // The base plug-in is started before any extensions are read.
	    super.start(context);
	    registerPlatformsLaunchHandlers();
	    registerPlatformsPackagingContributors();
	    plugin = this;
        fDebugListener = new MultiPlatformDebugLaunchListener();
	}
	
    /**
     * Reads only "handler" elements and builds each one from its "class" attribute. Results that
     * are not IMultiPlatformLaunchHandler are skipped, and the manager's shouldAddLaunchHandler
     * decides by handler id whether to keep one. A CoreException from one element is logged, and
     * the loop moves on to the next element.
     */
    private synchronized void registerPlatformsLaunchHandlers()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.launching.multiplatform.launchHandler");

		ArrayList<String> platformIDs = new ArrayList<String>();
		
		for (int j = 0; j < elements.length; ++j) {
			if (elements[j].getName().equals("handler")) {
				try {

					// instantiate the class with no-args constructor

					Object provider = elements[j].createExecutableExtension("class");
					if (provider != null && provider instanceof IMultiPlatformLaunchHandler)
					{
						
						if(MultiPlatformLaunchManager.shouldAddLaunchHandler((((IMultiPlatformLaunchHandler)provider).getId())) == true)
						{
							// track which platforms provide a launch handler
							String platformId = elements[j].getAttribute("platformId");
							// A platform id is recorded once, but every accepted handler is still
							// passed to the manager, even when its platform id repeats.
							if(platformIDs.contains(platformId) == false)
							{
								platformIDs.add(platformId);
							}
							MultiPlatformLaunchManager
							.getManager()
							.addPlatformLaunchHandler(platformId, (IMultiPlatformLaunchHandler)provider);
						}
					}
				} catch (CoreException e) {
					GlobalLog.log("Couldn't register launch handler", e);
				}
			}
		}
	}

	/**
	 * Each "packagingContributor" element is wrapped in a proxy holding the element and is
	 * registered under the element's "plugin" attribute. Other element names are ignored.
	 */
	private synchronized void registerPlatformsPackagingContributors()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.launching.multiplatform.packagingContributor");

		for (int j = 0; j < elements.length; ++j) {
			if (elements[j].getName().equals("packagingContributor")) {
				IMultiPlatformPackagingContributor proxy = new MultiPlatformPackagingContributorProxy(elements[j]);
				String pluginId = elements[j].getAttribute("plugin");
				MultiPlatformPackagingContributorManager.getManager()
				 										.addPlatformPackagingExtension(pluginId,proxy);
			}
		}
	}

	public void stop(BundleContext context) throws Exception
	{
	    // The shared instance is cleared first, then the listener is removed from the debug
	    // plugin, and only then is the base plug-in stopped.
	    plugin = null;
        fDebugListener.dispose();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static MultiPlatformLaunchingPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns null before start has run.
	 */
	public static MultiPlatformDebugLaunchListener getDebugLaunchListener()
	{
	    return fDebugListener;
	}

}
