package com.adobe.flexide.launching.multiplatform;

import org.osgi.framework.Version;

/**
 * What a runtime install/upgrade prompt is told: the AIR version the project needs and whether the
 * target is an emulator.
 */
public class RuntimeVersionInfo
{
	private Version runtimeVersion;
	private boolean isEmulator;

	public Version getRuntimeVersion()
	{
		return runtimeVersion;
	}

	public void setRuntimeVersion(Version runtimeVersion)
	{
		this.runtimeVersion = runtimeVersion;
	}

	public boolean isEmulator()
	{
		return isEmulator;
	}

	public void setIsEmulator(boolean isEmulator)
	{
		this.isEmulator = isEmulator;
	}
}
