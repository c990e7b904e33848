/*
 * Pairs a project with an array of iOS devices and returns both as stored. The array reference is
 * shared, so changes made through either side show on the other.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

public class IOSSelectDeviceInfo {
	private IMultiPlatformActionScriptProject fProject;
	private IIOSDevice[] fDevices;
	public IOSSelectDeviceInfo(IMultiPlatformActionScriptProject project, IIOSDevice[] devices){
		fProject = project;
		fDevices = devices;
	}
	public IMultiPlatformActionScriptProject getProject(){
		return fProject;
	}
	public IIOSDevice[] getDevices(){
		return fDevices;
	}
}
