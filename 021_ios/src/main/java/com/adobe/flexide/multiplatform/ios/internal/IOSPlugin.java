/*
 * Bundle activator for the iOS plugin: start records the singleton instance returned by getDefault
 * and creates the shared IOSDebugLaunchListener, and stop clears the instance. It also builds
 * preference nodes and error CoreExceptions for iOS code.
 */
package com.adobe.flexide.multiplatform.ios.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class IOSPlugin extends Plugin 
{	
	private static IOSPlugin plugin;
	private static IOSDebugLaunchListener fDebugListener;
	/**
	 * No code in this class changes it, so isUSBDebuggingWithoutPackagingEnabled returns false.
	 */
	private static boolean fEnableUSBDebuggingWithoutPackaging = false;
	public final static String PLUGIN_ID = "com.adobe.flexide.multiplatform.ios";
	
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		plugin = this;
		// Constructing the listener registers it with DebugPlugin immediately.
		fDebugListener = new IOSDebugLaunchListener();
	}

	public void stop(BundleContext context) throws Exception 
	{
		plugin = null;
		super.stop(context);
	}
	
	public static IOSPlugin getDefault() {
		return plugin;
	}
	
	public IEclipsePreferences getPreferenceStore()
	{
		// Preferences are read from instance scope under this bundle's symbolic name.
		return new InstanceScope().getNode(getBundle().getSymbolicName());
	}
	
	public static CoreException createCoreException(String message, Throwable t)
	{
		// The status carries FlexProjectCore's bundle name rather than this plugin's, with code 43
		// and ERROR severity.
		return new CoreException(new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message, t));
	}
	
	public static IOSDebugLaunchListener getDebugLaunchListener() {
		return fDebugListener;
	}
	
	public static boolean isUSBDebuggingWithoutPackagingEnabled() {
		return fEnableUSBDebuggingWithoutPackaging;
	}
}
