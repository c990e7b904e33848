package com.adobe.flexide.multiplatform.android.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * Plugin instance
 */
public class AndroidPlugin extends Plugin {
	
	/**
	 * Plug-in identifier of this bundle.
	 */
	public static final String PLUGIN_ID = "com.adobe.flexide.multiplatform.android"; //$NON-NLS-1$

	/** Plugin instance */
	private static AndroidPlugin plugin;

	/**
	 * Created in start() and disposed in stop(). It is null before start().
	 */
	private static AndroidDebugLaunchListener fDebugListener;
		
	@Override
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		plugin = this;	//NOPMD
		fDebugListener = new AndroidDebugLaunchListener();
	}

	@Override
	public void stop(BundleContext context) throws Exception 
	{
		plugin = null;	//NOPMD
		// Removes the listener from DebugPlugin so it stops receiving events once the bundle
		// stops.
		fDebugListener.dispose();
		super.stop(context);
	}

	/**
	 * Convenience method for retrieving the Android plugin instance
	 *
	 * @return AndroidPlugin
	 */
	public static AndroidPlugin getDefault()
	{
		return plugin;
	}
	
	/** 
	 * Returns the preference store for this plug-in.
	 * 
	 * @return IEclipsePreferences
	 */
	public IEclipsePreferences getPreferenceStore() 
	{
		// Looks up the instance-scope node on each call, keyed by this bundle's symbolic name.
		return new InstanceScope().getNode(getBundle().getSymbolicName());
	}
	
	
	/**
	 * Create a CoreException with the specified message and exception, with
	 * a severity of error.
	 * @param message message
	 * @param t exception
	 * @return core exception
	 */
	public static CoreException createCoreException(String message, Throwable t) {
		// The status carries the FlexProjectCore bundle's identifier, not PLUGIN_ID.
		return new CoreException(new Status(IStatus.ERROR, 
				FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
				43, message, t));
	}
	
	
	 /**
     * Gets the Android debug launch listener
     * 
     * @return The debug launch listener
     */
    public static AndroidDebugLaunchListener getDebugLaunchListener() {
    	
        return fDebugListener;
    }
}
