/*
 * iOS device that also reports its simulator SDK location and version.
 */
package com.adobe.flexide.multiplatform.ios.devices;

public interface IIOSSimulatorDevice extends IIOSDevice {

	public String getSimulatorSDKLocation();
	public String getSimulatorSDKVersion();	
}
