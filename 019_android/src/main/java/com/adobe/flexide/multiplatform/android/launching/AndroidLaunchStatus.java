package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The statuses the Android launch asks the user about through a registered status handler:
 * whether to go on with a device that has a warning (the source is the device; the answer a
 * Boolean), and which device to use (the source an AndroidSelectDeviceInfo; the answer the device).
 */
public class AndroidLaunchStatus extends Status
{
	public static final IStatus DEVICE_HAS_WARNING = new AndroidLaunchStatus(IStatus.WARNING, 401, Messages.getString("AndroidLaunchStatus.DeviceHasWarning")); //$NON-NLS-1$
	public static final IStatus SELECT_TARGET_DEVICE = new AndroidLaunchStatus(IStatus.INFO, 402, Messages.getString("AndroidLaunchStatus.SelectTargetDevice")); //$NON-NLS-1$

	private AndroidLaunchStatus(int severity, int code, String message)
	{
		super(severity, AndroidPlugin.PLUGIN_ID, code, message, null);
	}
}
