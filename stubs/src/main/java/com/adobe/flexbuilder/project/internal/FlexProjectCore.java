package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the IDE's project model plug-in: its preferences, its SDK list and its status and
 * log helpers.
 * One shared instance; the preferences (Plugin.getPluginPreferences, savePluginPreferences) are
 * those of the bundle holding this class, kept in the workspace's instance scope.
 */
public class FlexProjectCore extends Plugin
{
	private static final String PLUGIN_ID = "com.adobe.flexbuilder.project"; //$NON-NLS-1$

	private static FlexProjectCore s_default;

	private final IFlexSDKPreferences m_sdkPreferences = new FlexSDKPreferences();

	/**
	 * The shared instance, made on first use (this class is no bundle activator).
	 */
	public static synchronized FlexProjectCore getDefault()
	{
		if (s_default == null)
			s_default = new FlexProjectCore();
		return s_default;
	}

	/**
	 * The installed SDKs: the folders the system property "flexide.sdks" names.
	 */
	public IFlexSDKPreferences getFlexSDKPreferences()
	{
		return m_sdkPreferences;
	}

	/**
	 * The active shell of the calling (user interface) thread's display, or null if the thread
	 * has no display or no shell is active.
	 */
	public static Shell getActiveShell()
	{
		Display display = Display.getCurrent();
		if (display == null)
			return null;
		return display.getActiveShell();
	}

	/**
	 * An ERROR status of this plug-in with message and exception (which may be null).
	 */
	public static IStatus createErrorStatus(String message, Throwable exception)
	{
		return new Status(IStatus.ERROR, PLUGIN_ID, message, exception);
	}

	/**
	 * Logs message and exception (which may be null) as an error.
	 */
	public static void log(String message, Throwable exception)
	{
		GlobalLog.log(message, exception);
	}
}
