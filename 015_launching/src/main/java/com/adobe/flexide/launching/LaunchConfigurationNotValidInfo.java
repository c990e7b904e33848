package com.adobe.flexide.launching;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The source handed to a status handler when a launch configuration can't be launched in a mode:
 * the handler may offer to edit the configuration.
 */
public class LaunchConfigurationNotValidInfo
{
	private final ILaunchConfiguration fConfiguration;
	private final String fMode;

	public LaunchConfigurationNotValidInfo(ILaunchConfiguration configuration, String mode)
	{
		fConfiguration = configuration;
		fMode = mode;
	}

	public ILaunchConfiguration getLaunchConfiguration()
	{
		return fConfiguration;
	}

	public String getMode()
	{
		return fMode;
	}
}
