package com.adobe.flexide.project.multiplatform.devices;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A status about one device: it carries the device it reports on.
 */
public class DeviceStatus extends Status
{
	private final IDevice fDevice;

	/**
	 * Copies severity, plug-in, code, message and exception of the given status.
	 */
	public DeviceStatus(IDevice device, IStatus status)
	{
		super(status.getSeverity(), status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
		fDevice = device;
	}

	public DeviceStatus(IDevice device, int severity, String pluginId, String message)
	{
		super(severity, pluginId, message);
		fDevice = device;
	}

	public DeviceStatus(IDevice device, int severity, String pluginId, String message, Throwable exception)
	{
		super(severity, pluginId, message, exception);
		fDevice = device;
	}

	/**
	 * Returns the device this status is about.
	 */
	public IDevice getDevice()
	{
		return fDevice;
	}
}
