/*
 * Defines eight fixed launch outcomes as shared IStatus constants, five at ERROR severity (301,
 * 302, 303, 305, 306) and three at INFO (304, 307, 308). Every constant goes through the private
 * constructor, so all carry the launching plugin's ID and no exception, and callers can compare
 * against them by identity or by code.
 */
package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.multiplatform.internal.MultiPlatformLaunchingPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Shared launch status constants. Codes 301 to 308 are distinct under this plugin's ID, and each
 * message is looked up once, when the class loads.
 */
public class MultiPlatformLaunchStatus extends Status 
{
	/**
	 * Messages.getString runs during static initialization, so a missing key shows up when the
	 * class is first touched rather than when the status is reported.
	 */
	public static final IStatus LAUNCH_METHOD_NOT_FOUND = new MultiPlatformLaunchStatus(IStatus.ERROR, 301, Messages.getString("MultiPlatformLaunchStatus.launchMethodNotFound")); //$NON-NLS-1$
	public static final IStatus LAUNCH_METHOD_NOT_APPLICABLE_FOR_MODE = new MultiPlatformLaunchStatus(IStatus.ERROR, 302, Messages.getString("MultiPlatformLaunchStatus.launchMethodNotApplicableForMode")); //$NON-NLS-1$
	public static final IStatus LAUNCH_METHOD_NOT_VALIDATED = new MultiPlatformLaunchStatus(IStatus.ERROR, 303, Messages.getString("MultiPlatformLaunchStatus.launchMethodNotValidated")); //$NON-NLS-1$
	public static final IStatus UPGRADE_AIR_RUNTIME = new MultiPlatformLaunchStatus(IStatus.INFO, 304, Messages.getString("MultiPlatformLaunchStatus.upgradeAIRRuntime")); //$NON-NLS-1$
	public static final IStatus NO_ATTACHED_DEVICE_FOUND = new MultiPlatformLaunchStatus(IStatus.ERROR, 305, Messages.getString("MultiPlatformLaunchStatus.noAttachedDeviceFound")); //$NON-NLS-1$
	public static final IStatus ATTACHED_DEVICE_IS_OFFLINE = new MultiPlatformLaunchStatus(IStatus.ERROR, 306, Messages.getString("MultiPlatformLaunchStatus.deviceIsOffline")); //$NON-NLS-1$
	public static final IStatus WIFI_CONNECTION_DISRUPTED = new MultiPlatformLaunchStatus(IStatus.INFO, 307, Messages.getString("MultiPlatformLaunchStatus.wifiDisrupted")); //$NON-NLS-1$
	public static final IStatus INSTALL_AIR_RUNTIME = new MultiPlatformLaunchStatus(IStatus.INFO, 308, Messages.getString("MultiPlatformLaunchStatus.installAIRRuntime")); //$NON-NLS-1$
	
	/**
	 * Private, so no codes beyond the eight constants can be minted through this class.
	 */
	private MultiPlatformLaunchStatus(int severity, int code, String message)
	{
		// The trailing null means none of these statuses wraps a throwable.
		super(severity, MultiPlatformLaunchingPlugin.PLUGIN_ID, code, message, null);
	}
}
