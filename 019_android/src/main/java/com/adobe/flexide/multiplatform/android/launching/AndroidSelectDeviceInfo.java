package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

/**
 * Holds the project and candidate devices for the SELECT_TARGET_DEVICE handler. The array is kept
 * as given and may be null.
 */
public class AndroidSelectDeviceInfo 
{
	private IAndroidDevice[] fDevices;
	
	private IMultiPlatformActionScriptProject  fProject;
	
	private boolean fEmulator;
	
	public AndroidSelectDeviceInfo( IMultiPlatformActionScriptProject project, IAndroidDevice[] devices )
	{
		fProject = project;
		
		fDevices = devices;
	}
	
	/**
	 * @param emulator whether the devices to choose from are emulators (the emulator launch) or
	 *            physical devices (the on-device launch).
	 */
	public AndroidSelectDeviceInfo( IMultiPlatformActionScriptProject project, IAndroidDevice[] devices, boolean emulator )
	{
		this( project, devices );
		
		fEmulator = emulator;
	}
	
	public boolean isEmulator()
	{
		return fEmulator;
	}
	
	public IMultiPlatformActionScriptProject getProject()
	{
		return fProject;
	}
	
	public IAndroidDevice[] getDevices()
	{
		return fDevices;
	}
}
