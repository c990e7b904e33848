package com.adobe.flexide.multiplatform.android.devices;

import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Android-specific view of a device. getStatus() is true when the device is online, and validate()
 * uses the OS version, so callers should have it determined first.
 */
public interface IAndroidDevice extends IDevice
{

	/**
	 * Returns the version of the AIR Runtime for this device.
	 * 
	 * @return The version of the AIR runtime
	 */
	public abstract Version getAIRVersion();

	/**
	 * Returns the version of the Android OS running on this device.
	 * 
	 * @return The Android OS version.
	 */
	public abstract String getOSVersion();

	/**
	 * Returns the status of the device. 
	 * 
	 * @return The device status. Can be online or offline.
	 */
	public abstract boolean getStatus();

	/**
	 * Validates the device. 
	 * @return 
	 * 	IStatus.OK		If device is fully operational 
	 * 	IStatus.WARNING If informational warning has to be displayed
	 * 	IStatus.ERROR	If device can't to be used at all 
	 * 					In this case "message" will contain short description of the problem
	 */
	public abstract IStatus validate();

	/**
	 * Returns true if the device is an emulator (its serial starts with "emulator").
	 * 
	 * @return Whether the device is an emulator.
	 */
	public abstract boolean isEmulator();

}
