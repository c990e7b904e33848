package com.adobe.flexide.launching.air;

import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import org.eclipse.core.runtime.IPath;

/**
 * A launch configuration of a desktop (AIR) application, run with adl.
 */
public interface IApolloLaunchConfiguration extends IFlexLaunchConfiguration
{
	/** Type id of desktop launch configurations. */
	public static final String APOLLO_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.apollo"; //$NON-NLS-1$

	/** @return the arguments passed to the application */
	public String getApolloCommandLineArguments();

	/** @return the security policy file to run with; an empty path for the default */
	public IPath getApolloSecurityPolicy();

	/** @return the security policy file as stored in the configuration */
	public IPath getRawApolloSecurityPolicy();

	/** @return the publisher id, or null when none is set */
	public String getAIRPublisherID();

	/** @return the runtime profile (e.g. "desktop", "mobileDevice"), or null when none is set */
	public String getAIRProfile();

	/** @return the screen size to simulate, or null when none is set */
	public String getAIRScreenSize();

	/** @return the screen DPI to simulate, or -1 for none */
	public int getAIRDPI();
}
