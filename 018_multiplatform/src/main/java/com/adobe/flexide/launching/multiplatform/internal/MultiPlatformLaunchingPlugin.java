/*
 * Bundle activator that, on start, reads every "handler" element contributed to the launchHandler
 * extension point, instantiates its class and registers it with the MultiPlatformLaunchManager
 * singleton under its platformId. It then creates the shared debug launch listener, which stop
 * disposes. Static accessors expose the running instance and that listener to other launching
 * code.
 */
package com.adobe.flexide.launching.multiplatform.internal;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MultiPlatformLaunchingPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexide.launching.multiplatform"; //$NON-NLS-1$

	private static MultiPlatformLaunchingPlugin plugin;

	private static MultiPlatformDebugLaunchListener fDebugListener;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// Registration runs before plugin is assigned, so getDefault still returns null while
		// handler classes are being created.
		registerPlatformsLaunchHandlers();

		plugin = this;
		
		// Created last, after handlers are registered; stop disposes this same instance.
		fDebugListener = new MultiPlatformDebugLaunchListener();
	}

	/**
	 * Elements with any other name are skipped, as are created objects that do not implement
	 * IMultiPlatformLaunchHandler. An absent platformId attribute comes back as null and is stored
	 * under a null key.
	 */
	private synchronized void registerPlatformsLaunchHandlers()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.launching.multiplatform.launchHandler"); //$NON-NLS-1$
		Object provider;
		for (int j = 0; j < elements.length; j++)
		{
			if (elements[j].getName().equals("handler")) { //$NON-NLS-1$
				try
				{
					provider = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
					if(provider != null && provider instanceof IMultiPlatformLaunchHandler)
					{
					    // pull out properties about the launch handler
    					String platformId = elements[j].getAttribute("platformId"); //$NON-NLS-1$
    					
						MultiPlatformLaunchManager.getManager().addPlatformLaunchHandler(platformId, (IMultiPlatformLaunchHandler)provider);						
					}
				}
				catch(CoreException e)
				{
					// A failure is logged for that element only; the loop goes on to the remaining
					// handlers.
					GlobalLog.log("Couldn't register launch handler", e); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the listener is disposed and before the superclass stops.
		plugin = null;
		
		fDebugListener.dispose();
		
		super.stop(context);
	}

	public static MultiPlatformLaunchingPlugin getDefault()
	{
		return plugin;
	}
	
	public static MultiPlatformDebugLaunchListener getDebugLaunchListener()
	{
	    return fDebugListener;
	}
}
