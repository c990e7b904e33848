package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.IApolloLaunchConfigurationWorkingCopy;
import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * Working copy for the IMultiPlatformLaunchConfiguration interface
 * 
 * 
 */
public interface IMultiPlatformLaunchConfigurationWorkingCopy extends IMultiPlatformLaunchConfiguration, IApolloLaunchConfigurationWorkingCopy
{
	
	/**
	 * Sets the launch handler.
	 * 
	 * @param launchHandler
	 * 		Handler to use for launches using this configuration.
	 */
	void setLaunchHandler(ILaunchHandler launchHandler);
	
	/**
     * Sets the platform on which to launch the application.
     * 
     * @param platform
     *      Platform on which to install the application.
     */
	void setPlatform(IPlatform platform);
	
	/**
     * Sets the device to use for launch/deploy.
     * 
     * @param device
     *      Device on which to install the application.
     */
	void setDeviceName(String device);
	
	/**
	 * Sets whether the application should have it's data cleared before launching.
	 * @param clearAppData
	 * 		True if the application should have it's data cleared before launching.
	 */
	void setClearApplicationData(boolean clearAppData);
    /**
     * Setter for the selected build target name.
     * @param slectedBuildTargetName
     *      Refers to the selected build target name.
     */
    public void setBuildTargetName(String slectedBuildTargetName);
	
    /**
     * Setter for the Application ID in the app descriptor modified using the launched installed application packagename.
     * @param modAppId
     * 		Modified application ID package name with launched application package name
     */
    public void setModifiedAppId(String appPath, String modAppId);
}
