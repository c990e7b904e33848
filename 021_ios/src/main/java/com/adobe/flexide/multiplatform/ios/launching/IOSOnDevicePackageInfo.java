/*
 * Carries the inputs of one iOS packaging step: the package path, the application name, a progress
 * monitor and three launch flags. All of them are fixed at construction except the application
 * name, which setAppName can replace.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class IOSOnDevicePackageInfo {
	
	private IPath fPackagePath;
	private String fAppName;
	private IProgressMonitor fProgressMonitor;
	private boolean fIsSimulatorLaunch;
	private boolean fIsDeployOnDevice;
	private boolean fIsUSBDebugging;
	
	public IOSOnDevicePackageInfo (IPath packagePath, String appName, IProgressMonitor monitor, boolean isSimulatorLaunch, boolean isAutoLaunch, boolean isUSBDebugging)
	{
		fPackagePath = packagePath;
		fAppName = appName;
		fProgressMonitor = monitor;
		fIsSimulatorLaunch = isSimulatorLaunch;
		// The isAutoLaunch argument is the value that isDeployOnDevice later reports.
		fIsDeployOnDevice = isAutoLaunch;
		fIsUSBDebugging = isUSBDebugging;
	}

	/**
	 * The only mutator; every other field keeps the value given to the constructor.
	 */
	public void setAppName(String appName) {
		fAppName = appName;
	}

	public IPath getPackagePath ()
	{
		return fPackagePath;
	}
	
	public String getAppName ()
	{
		return fAppName;
	}
	
	public IProgressMonitor getProgressMonitor ()
	{
		return fProgressMonitor;
		
	}

	public boolean isSimulatorLaunch() {
		return fIsSimulatorLaunch;
	}

	public boolean isDeployOnDevice() {
		return fIsDeployOnDevice;
	}
	
	public boolean isUSBDebugging() {
		return fIsUSBDebugging;
	}
	
}
