package com.adobe.flexide.refactoring.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The refactoring plug-in: its shared instance and its log.
 */
public class Activator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexide.refactoring.core"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator()
	{
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance, or null before the framework created it.
	 */
	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * Logs an error with its exception to the plug-in's log (to standard error when the plug-in
	 * is not running).
	 */
	public static void log(String message, Throwable t)
	{
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message == null ? "" : message, t); //$NON-NLS-1$
		if (plugin != null)
			plugin.getLog().log(status);
		else
		{
			System.err.println(message);
			if (t != null)
				t.printStackTrace();
		}
	}
}
