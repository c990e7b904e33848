/*
 * Extends the desktop configuration with setters for its arguments, security policy, publisher id,
 * profile and screen size, so one object both reads and edits them; the DPI can be read but has no
 * setter here.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexide.launching.IFlexLaunchConfigurationWorkingCopy;

import org.eclipse.core.runtime.IPath;

/**
 * Working copy of a desktop (AIR) launch configuration.
 */
public interface IApolloLaunchConfigurationWorkingCopy extends IApolloLaunchConfiguration, IFlexLaunchConfigurationWorkingCopy
{
	public void setApolloCommandLineArguments(String arguments);

	public void setApolloSecurityPolicy(IPath securityPolicyFile);

	public void setAIRPublisherID(String pubid);

	public void setAIRProfile(String profile);

	public void setAIRScreenSize(String screenSize);
}
