package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * Launch configuration for applications run on a mobile platform or device. It adds launch
 * handler, platform, device, data clearing, build target and per-application ID settings to the
 * AIR launch configuration.
 */
public interface IMultiPlatformLaunchConfiguration extends IApolloLaunchConfiguration
{
	/**
	 * Saved configurations refer to their type by this ID, so the string must stay stable.
	 */
	public static final String MULTIPLATFORM_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform";

	/**
	 * Getter for the type of handler to use for launching the Application.
	 * 
	 * @return
	 * 		The launch handler, or null if none is set or found.
	 */
	public IMultiPlatformLaunchHandler getLaunchHandler();
	
	/**
     * Getter for the platform that represents the device on which to launch the application
     * @return
     * 		The platform for the device on which to launch the application.
     */
	public IPlatform getPlatform();
	/**
     * Getter for the device name to use for launch/deploy
     * @return
     * 		The device on which to launch the application.
     */
	public String getDeviceName();
	
	/**
	 * Returns true if the application should have it's data cleared before launching.
	 * @return
	 * 		True if the application should have it's data cleared before launching.
	 */
	public boolean isClearApplicationData();
	
    /**
     * Getter for the selected build target name.
     * @return
     *      Returns the selected build target name.
     */
    public String getBuildTargetName();
	
    /**
     * Getter for the Application ID in the app descriptor, modified using the launched installed package name.
     */
    public String getModifiedAppId(String modAppIdAttributeName);
	
}
