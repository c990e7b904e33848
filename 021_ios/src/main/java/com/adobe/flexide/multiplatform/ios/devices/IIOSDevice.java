/*
 * Contract for iOS target devices: a validity check, a numeric handle and a device type.
 */
package com.adobe.flexide.multiplatform.ios.devices;

import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.IStatus;

public interface IIOSDevice extends IDevice {
	public IStatus validate();
	
	public int getHandle();
	public String getDeviceType();
	
}
