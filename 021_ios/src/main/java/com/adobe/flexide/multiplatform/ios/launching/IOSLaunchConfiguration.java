/*
 * Typed view over an iOS launch configuration's attributes, adding packaging, simulator, deploy
 * and debug-method settings to MultiPlatformLaunchConfiguration. Each getter reads one attribute
 * with a default; on CoreException it logs the error and returns that default. The defaults are
 * true for packaging, false for quick packaging and both simulator flags, and null for the
 * simulator strings. Deploy-on-device and the debug method take defaults from the project's AIR
 * SDK version. Setters cast the wrapped configuration to ILaunchConfigurationWorkingCopy, so they
 * throw ClassCastException on a configuration that is not a working copy.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSLaunchConfiguration extends MultiPlatformLaunchConfiguration
{
	protected final static String ATTR_PACKAGE_FOR_ON_DEVICE = "com.adobe.flexbuilder.debug.ATTR_PACKAGE_FOR_ON_DEVICE";
	protected final static String ATTR_QUICK_PACKAGING = "com.adobe.flexbuilder.debug.ATTR_QUICK_PACKAGING";
	protected final static String ATTR_SIMULATOR_SDKVERSION = "com.adobe.flexbuilder.debug.ATTR_SIMULATOR_SDKVERSION";
	protected final static String ATTR_SIMULATOR_DEVICE = "com.adobe.flexbuilder.debug.ATTR_SIMULATOR_DEVICE";
	protected final static String ATTR_SIMULATOR_SDKLOCATION = "com.adobe.flexbuilder.debug.ATTR_SIMULATOR_SDKLOCATION";
	protected final static String ATTR_IS_SIMULATOR = "com.adobe.flexbuilder.debug.ATTR_IS_SIMULATOR";
	protected final static String ATTR_IS_SIMULATOR_ENABLED = "com.adobe.flexbuilder.debug.ATTR_IS_SIMULATOR_ENABLED";
	
	private final static String ATTR_DEVICE_DEBUG_METHOD = "com.adobe.flexbuilder.debug.ATTR_DEVICE_DEBUG_METHOD";
	/**
	 * Deploy-on-device is stored under the ATTR_IS_AUTO_LAUNCH key, so any code reading that key
	 * sees this value.
	 */
	private final static String ATTR_IS_DEPLOY_ON_DEVICE = "com.adobe.flexbuilder.debug.ATTR_IS_AUTO_LAUNCH";

	public IOSLaunchConfiguration(ILaunchConfiguration launchConfiguration)
	{
		super(launchConfiguration);
	}
	
	public boolean isPackageApplication()
	{
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_PACKAGE_FOR_ON_DEVICE, true);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return true;
	}	
	
	public void setPackageApplication(boolean isPackageApp)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_PACKAGE_FOR_ON_DEVICE, isPackageApp);
	}
	
	public boolean isQuickPackaging()
	{
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_QUICK_PACKAGING, false);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return false;
	}	
	
	public void setQuickPackaging(boolean quickPackaging)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_QUICK_PACKAGING, quickPackaging);
	}
	
	public String getSimulatorSDKVersion()
	{
		String sSimulatorSDKVersion = null;
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_SIMULATOR_SDKVERSION, sSimulatorSDKVersion);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return sSimulatorSDKVersion;
	}

	public void setSimulatorSDKVersion(String sdkVersion)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_SIMULATOR_SDKVERSION, sdkVersion);
	}
	
	public String getSimulatorDevice()
	{
		String sSimulatorDevice = null;
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_SIMULATOR_DEVICE, sSimulatorDevice);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return sSimulatorDevice;
	}

	public void setSimulatorDevice(String device)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_SIMULATOR_DEVICE, device);
	}
	
	public String getSimulatorSDKLocation()
	{
		String sSimulatorSDKLocation = null;
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_SIMULATOR_SDKLOCATION, sSimulatorSDKLocation);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return sSimulatorSDKLocation;
	}

	public void setSimulatorSDKLocation(String sdkLocation)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_SIMULATOR_SDKLOCATION, sdkLocation);
	}
	
	public boolean isSimulatorLaunch()
	{
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_IS_SIMULATOR, false);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return false;
	}

	public void setIsSimulator(boolean isSimulator)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_IS_SIMULATOR, isSimulator);
	}
	
	public boolean isSimulatorEnabled()
	{
		try {
			return this.getLaunchConfiguration().getAttribute(ATTR_IS_SIMULATOR_ENABLED, false);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return false;
	}

	public void setIsSimulatorEnabled(boolean simulatorEnabled)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_IS_SIMULATOR_ENABLED, simulatorEnabled);
	}

	public boolean isDeployOnDevice()
	{
		boolean deployOnDevice = true;
		try {
			// An SDK older than FLASHSDK_VERSION_34 makes the default false; a value stored in the
			// configuration still overrides it.
			if (ProjectUtil.isAIRSdkVersionLess(getProject(), FlexProjectConstants.FLASHSDK_VERSION_34))
				deployOnDevice = false;

			return this.getLaunchConfiguration().getAttribute(ATTR_IS_DEPLOY_ON_DEVICE, deployOnDevice);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		// Reached only after a CoreException, returning the version-based default.
		return deployOnDevice;
	}	
	
	public void setIsDeployOnDevice(boolean isDeployOnDevice)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_IS_DEPLOY_ON_DEVICE, isDeployOnDevice);
	}
	
	public IOSDeviceDebuggingMethod getDeviceDebuggingMethod()
	{
		IOSDeviceDebuggingMethod deviceDebugMethod = IOSDeviceDebuggingMethod.USB_DEBUGGING;
		// Projects on an SDK older than FLASHSDK_VERSION_34 default to WIFI_DEBUGGING instead of
		// USB_DEBUGGING.
		if (ProjectUtil.isAIRSdkVersionLess(getProject(), FlexProjectConstants.FLASHSDK_VERSION_34))
			deviceDebugMethod = IOSDeviceDebuggingMethod.WIFI_DEBUGGING;
		
		try {
			String debugMethod = this.getLaunchConfiguration().getAttribute(ATTR_DEVICE_DEBUG_METHOD, deviceDebugMethod.name());
			
			// Get the enum type from member name
			deviceDebugMethod = IOSDeviceDebuggingMethod.valueOf(debugMethod);
		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage());
		}
		return deviceDebugMethod;
	}
	
	public void setDeviceDebuggingMethod(IOSDeviceDebuggingMethod debugMethod)
	{
		((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_DEVICE_DEBUG_METHOD, debugMethod.name());
	}
}
