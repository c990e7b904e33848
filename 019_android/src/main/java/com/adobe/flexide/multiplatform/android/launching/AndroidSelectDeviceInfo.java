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
	
	public AndroidSelectDeviceInfo( IMultiPlatformActionScriptProject project, IAndroidDevice[] devices )
	{
		fProject = project;
		
		fDevices = devices;
	}
	
	/**
	 * The launch handlers' form: emulator says whether the devices are emulators (the emulator
	 * launch) or physical devices (the on-device launch); no chooser reads it.
	 */
	public AndroidSelectDeviceInfo( IMultiPlatformActionScriptProject project, IAndroidDevice[] devices, boolean emulator )
	{
		this( project, devices );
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
