/*
 * Simulator-backed iOS device whose simulator SDK location, version and device type can be
 * changed. Each instance uses the fixed name and ID constants, handle -1 and the iOS platform
 * looked up by ID. validate requires both SDK fields to be set.
 */
package com.adobe.flexide.multiplatform.ios.devices;

import com.adobe.flexide.multiplatform.ios.Messages;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IOSSimulatorDevice extends IOSDevice implements IIOSSimulatorDevice {

	protected String fSimulatorSDKLocation;
	protected String fSimulatorSDKVersion;
	
	
	public final static String IOS_SIMULATOR_NAME = "iOS Simulator"; //$NON-NLS-1$
	public final static String IOS_SIMULATOR_ID = "ios-simulator"; //$NON-NLS-1$

	public final static String IPAD_SIMULATOR_DEVICE = "iPad"; //$NON-NLS-1$
	public final static String IPHONE_SIMULATOR_DEVICE = "iPhone"; //$NON-NLS-1$
	public final static String IPHONERETINA_SIMULATOR_DEVICE = "iPhone (Retina)"; //$NON-NLS-1$
	/**
	 * The three simulator device type names.
	 */
	public final static String[] SIMULATOR_DEVICES = { IPAD_SIMULATOR_DEVICE,
			IPHONE_SIMULATOR_DEVICE, IPHONERETINA_SIMULATOR_DEVICE };
	
	/**
	 * The handle is fixed at -1 and the UUID is IOS_SIMULATOR_ID.
	 */
	public IOSSimulatorDevice(boolean status, String sdkLocation, String sdkVersion, String deviceType) {
		super(IOS_SIMULATOR_NAME, MultiPlatformManager.getManager()
				.getPlatformByID("com.adobe.flexide.multiplatform.ios.platform"),IOS_SIMULATOR_ID, -1, deviceType); //$NON-NLS-1$
		fSimulatorSDKLocation = sdkLocation;
		fSimulatorSDKVersion = sdkVersion;
	}
	
	@Override
	public String getSimulatorSDKLocation() {
		return fSimulatorSDKLocation;
	}
	
	@Override
	public String getSimulatorSDKVersion() {
		return fSimulatorSDKVersion;
	}

	public void setSimulatorSDKLocation(String sdkLocation) {
		fSimulatorSDKLocation = sdkLocation;
	}
	
	public void setSimulatorSDKVersion(String sdkVersion) {
		fSimulatorSDKVersion = sdkVersion;
	}

	@Override
	public IStatus validate() {
		if(getSimulatorSDKLocation() == null) {
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.getString("IOSSimulatorDevice.SDKLocationNotSpecified")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if(getSimulatorSDKVersion() == null) {
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.getString("IOSSimulatorDevice.SDKVersionNotSpecified")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return new Status(IStatus.OK, "com.adobe.flexide.multiplatform.ios", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Writes the protected field inherited from IOSDevice, which has no setter of its own.
	 */
	public void setDeviceType(String deviceType)
	{
		fDeviceType = deviceType;
	}
}
