package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * The launch configuration
 */
@SuppressWarnings("restriction")
public class AndroidLaunchConfiguration extends MultiPlatformLaunchConfiguration 
{
	protected static final String ATTR_DEPLOY_ON_DEVICE = "com.adobe.flexbuilder.debug.ATTR_DEPLOY_ON_DEVICE";
	protected static final String ATTR_DEVICE_DEBUG_METHOD = "com.adobe.flexbuilder.debug.ATTR_DEVICE_DEBUG_METHOD";

	/**
	 * Constructor
	 * 
	 * @param launchConfiguration
	 *            The underlying launch configuration
	 */
	public AndroidLaunchConfiguration(ILaunchConfiguration launchConfiguration) 
	{
		super(launchConfiguration);
	}
	
	/**
	 * Returns true if the SWF will be deployed on the device.
	 * 
	 * @return true if the SWF will be deployed on the device
	 */
	public boolean isDeployOnDevice() 
	{	
		try 
		{
			// A missing attribute reads as true, and a read failure also falls back to true, so
			// deploying on the device is the default.
			return this.getLaunchConfiguration().getAttribute(ATTR_DEPLOY_ON_DEVICE, true);
		}		
		catch (CoreException e) 
		{
			GlobalLog.log(e.getLocalizedMessage());
		}
		return true;
	}
	
	/**
	 * @return The debugging method on device.
	 */
	public AndroidDeviceDebuggingMethod getDeviceDebuggingMethod() 
	{
		try 
		{	
			// The method is stored by enum constant name. A missing attribute defaults to
			// USB_DEBUGGING, so a stored value must match a constant name exactly.
			String device = this.getLaunchConfiguration().getAttribute(
					ATTR_DEVICE_DEBUG_METHOD,
					AndroidDeviceDebuggingMethod.USB_DEBUGGING.name());
			
			return AndroidDeviceDebuggingMethod.valueOf(device);
		} 
		catch (CoreException e) 
		{
			GlobalLog.log(e.getLocalizedMessage());
		}
		
		// A read failure is logged and gives the same USB_DEBUGGING default as a missing
		// attribute.
		return AndroidDeviceDebuggingMethod.USB_DEBUGGING;
	}
	
	/**
	 * Sets the debugging method on device.
	 * 
	 * @param debugMethod the debugging method to set. 
	 */
	public void setDeviceDebuggingMethod(AndroidDeviceDebuggingMethod debugMethod) 
	{
		((ILaunchConfigurationWorkingCopy) this.getLaunchConfiguration()).setAttribute(
				ATTR_DEVICE_DEBUG_METHOD,
				debugMethod.name());
	}
	
	/**
	 * Like setDeviceDebuggingMethod, this needs the wrapped configuration to be an
	 * ILaunchConfigurationWorkingCopy, or the cast throws.
	 */
	public void setDeployOnDevice(boolean deployOnDevice) 
	{	
		((ILaunchConfigurationWorkingCopy) this.getLaunchConfiguration()).setAttribute(ATTR_DEPLOY_ON_DEVICE, deployOnDevice);
	}
}
