package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.LaunchingUtils;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.multiplatform.android.devices.AndroidDeviceFinder;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

/*******************************************************************************
 * 
 * A {@link IMultiPlatformLaunchHandler} implementation for launching and
 * debugging applications on an android emulator.
 * 
 * @see {@link ADBLaunchHandler}
 * 
 */
public class AndroidEmulatorLaunchHandler extends ADBLaunchHandler implements IMultiPlatformLaunchHandler
{
	/**
	 * Returned by getId and must stay unique among launch handlers.
	 */
	private static final String ID = "com.adobe.flexide.multiplatform.android.launching.AndroidEmulatorLaunchHandler"; //$NON-NLS-1$

	/**
	 * Name for Emulator Launch Handler.
	 */
	@Override
	public String getName() 
	{
		return Messages.getString("AndroidEmulatorLaunchHandler.Name"); //$NON-NLS-1$
	}

	/**
	 * Get devices given a project
	 * @param project The project which may contain any platform related settings
	 * @param monitor
	 */
	@Override
	public IAndroidDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException 
	{

		// Differs from the on-device handler only in the first argument to getDevices (2 here, 1
		// there).
		return new AndroidDeviceFinder(project).getDevices(2, 3, monitor);
	}

	/**
	 * Gets the unique id for this launch handler
	 */
	@Override
	public String getId() 
	{
		return ID;
	}
		
	
	/**
	 * Given a project, return the appropriate device for launch.
	 */
	@Override
	public IAndroidDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		// look for all devices
		IAndroidDevice[] devices = getDevices(project, monitor);

		// Cancelling during the device search returns null instead of prompting.
		if (monitor.isCanceled())
		{
			return null;
		}
		
		// If we found one device and it is valid, then that is the one we want to use
		if (devices != null && devices.length == 1)
		{
			// Only a lone device is picked automatically. OK is used as is and WARNING asks the
			// user. An error, or zero or several devices, falls through to the selection prompt.
			IStatus status = devices[0].validate();
			if (status.isOK())
			{
				return devices[0];
			}
			// Show warning if one exists and we still do not have a selected device
			else if (status.getSeverity() == IStatus.WARNING)
			{
				// With no handler registered, the warning is accepted without asking.
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AndroidLaunchStatus.DEVICE_HAS_WARNING);
				if (prompter != null)
				{
					// The handler must return a non-null Boolean; the cast fails otherwise.
					boolean proceed = (Boolean) prompter.handleStatus(AndroidLaunchStatus.DEVICE_HAS_WARNING, devices[0]);
					if (proceed)
					{
						return devices[0];
					}
					else
					{
						return null;
					}
				}
				else
				{
					return devices[0];
				}
			}
		}
			
		//
		// We've reached this point if the user should select a device from the list
		//
		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AndroidLaunchStatus.SELECT_TARGET_DEVICE);
		if (prompter != null)
		{
			// Whatever the handler returns is used as the device. The true flag is the only
			// difference from the on-device version of this call.
			return (IAndroidDevice) prompter.handleStatus(AndroidLaunchStatus.SELECT_TARGET_DEVICE, new AndroidSelectDeviceInfo(project, devices, true));
		}
		else
		{
			// With no prompt handler there is no way to choose a device, so the launch fails.
			throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.DetermineDeviceFailed"), null); //$NON-NLS-1$
		}
	}

	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException 
	{
		// Call superclass pre-launch more specific to ADB.
		boolean check = super.preLaunchCheck(launchConfiguration, launchMode, monitor);
		
		// Issue a warning when launching with localhost as the debug server.
		if (check)
		{
			// The localhost warning is issued only after the ADB checks in the superclass passed.
			LaunchingUtils.warnLocalHostServer(launchConfiguration);
		}
	
		return check;
	}

	/**
	 * @return true if debugging connection is reversed (connection is made from debugger to player)
	 */
	@Override
	public boolean isDebugConnectionReversed() 
	{
		// Only a positive fDebugPort counts; zero or negative means the player connects to the
		// debugger.
		if (fDebugPort > 0) return true;
		return false;
	}
	
	public String getStandardBuildTargetName()
	{
		// Emulator launches build for "simulator"; the on-device handler uses "device".
		return "simulator"; //$NON-NLS-1$
	}
	
}
