/*
 * Holds an iOS device's handle and type as given at construction, while the name, platform and
 * UUID go to the Device base class.
 */
package com.adobe.flexide.multiplatform.ios.devices;

import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.devices.Device;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IOSDevice extends Device implements IIOSDevice {

	private int fHandle;
	protected String fDeviceType;
	
	public IOSDevice(String name, IPlatform platform, String uuid, int handle, String deviceType) {
		super(name, platform, uuid);
		fHandle = handle;
		fDeviceType = deviceType;
	}

	@Override
	public IStatus validate() {
		return new Status(IStatus.OK, "com.adobe.flexide.multiplatform.ios", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public int getHandle() {
		return fHandle;
	}
	
	@Override
	public String getDeviceType() {
		return fDeviceType;
	}
}
