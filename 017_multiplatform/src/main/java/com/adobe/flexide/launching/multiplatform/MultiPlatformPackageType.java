/*
 * Mutable holder for packaging choices that travel with a multiplatform launch. It stores the
 * launch mode, a debug port, opaque caller data and two build target names, with plain getters and
 * setters and no logic.
 */
package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.LaunchMode;

public class MultiPlatformPackageType
{
	private LaunchMode fLaunchMode = null;
	/**
	 * -1 means no debug port has been set.
	 */
	private int fDebugPort = -1;
	private Object fData = null; //User defined object that can be used to hold data
	private String selectedBuildTargetName;
	private String launchConfigBuildTargetName;
	/**
	 * Leaves every field at its default: null, and -1 for the port.
	 */
	public MultiPlatformPackageType()
	{
	}
	
	/**
	 * Chains to the default constructor so the other defaults still apply, then records the mode.
	 */
	public MultiPlatformPackageType(LaunchMode mode)
	{
		this();
		fLaunchMode = mode;
	}
	
	public void setLaunchMode(LaunchMode fLaunchMode)
	{
		this.fLaunchMode = fLaunchMode;
	}
	
	public LaunchMode getLaunchMode()
	{
		return fLaunchMode;
	}
	
	public void setDebugPort(int fDebugPort)
	{
		this.fDebugPort = fDebugPort;
	}
	
	public int getDebugPort()
	{
		return fDebugPort;
	}
	
	public void setData(Object data)
	{
		this.fData = data;
	}
	
	public Object getData()
	{
		return this.fData;
	}

	public String getSelectedBuildTargetName() {
		return selectedBuildTargetName;
	}

	public void setSelectedBuildTargetName(String selectedBuildTargetName) {
		this.selectedBuildTargetName = selectedBuildTargetName;
	}

	public String getLaunchConfigBuildTargetName() {
		return launchConfigBuildTargetName;
	}

	public void setLaunchConfigBuildTargetName(String launchConfigBuildTargetName) {
		this.launchConfigBuildTargetName = launchConfigBuildTargetName;
	}
	
}
