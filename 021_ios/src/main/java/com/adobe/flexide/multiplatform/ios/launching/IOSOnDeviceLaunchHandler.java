/*
 * Launches an iOS project on a physical device: it finds the attached devices, picks one itself or
 * through a prompt, and checks a launch configuration before the launch. validate runs the
 * inherited checks first. When the project's AIR SDK is older than FLASHSDK_VERSION_34, it then
 * rejects USB debugging in debug mode and rejects deploy-on-device. Last, it requires a
 * multi-platform build target and a provisioning profile that resolves to an existing file.
 * ErrorInfo codes are carried in the Status code, and getErrorInfo maps a code back to its
 * constant.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
import com.adobe.flexide.multiplatform.ios.devices.IOSDeviceFinder;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

@SuppressWarnings("restriction")
public class IOSOnDeviceLaunchHandler extends IOSLaunchHandler implements IMultiPlatformLaunchHandler
{
	private static final String ID = "com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler";
	
	/**
	 * This enum contains the error values for error reason when a launch configuration is not valid for launch.
	 * The code value is stored in the Status error code value.
	 */
	public enum ErrorInfo {
		/**
		 * validate in this class never returns a status carrying NONE; getErrorInfo(0) is the only
		 * way to reach it.
		 */
		NONE(0),
		SDK_DOES_NOT_SUPPORT_USB_DEBUGGING(1),
		SDK_DOES_NOT_SUPPORT_INSTALL_ON_DEVICE(2),
		BUILD_CONFIGURATION_MISSING(3);
		
		private int code;
		private ErrorInfo(int c) {
			code = c;
		}
		public int getCode() {
			return code;
		}
	}	
	
	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public String getName()
	{
		return Messages.getString("iOSOnDeviceLaunchHandler.Name");
	}
	
	@Override
	public IIOSDevice[] getDevices (IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		IOSDeviceFinder deviceFinder = new IOSDeviceFinder (project);
		return deviceFinder.getDevices (monitor);
	}
	
	@Override
	public IIOSDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException 
	{
		IIOSDevice[] devices = getDevices (project, monitor);
		// A cancellation during discovery returns null instead of a device, before any prompting
		// happens.
		if (monitor.isCanceled())
		{
			return null;
		}
		IIOSDevice device = null;
		// A device is chosen automatically only when exactly one is found and its validate() is
		// OK. With zero devices, several devices or one invalid device, the handler registered for
		// SELECT_TARGET_DEVICE is given the project and the full list, and whatever it returns
		// becomes the device.
		if (devices != null && devices.length == 1)
		{
			IStatus status = devices[0].validate();
			if (status.isOK())
			{
				device = devices[0];
			}
		}
		if (device == null)
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.SELECT_TARGET_DEVICE);
			if (prompter != null)
			{
				device = (IIOSDevice)prompter.handleStatus(IOSLaunchStatus.SELECT_TARGET_DEVICE, new IOSSelectDeviceInfo(project, devices));
			}
			else
			{
				// With no registered prompter there is no way to choose a device, so the launch
				// fails with a CoreException.
				throw IOSPlugin.createCoreException(Messages.getString ("IOSLaunchHandler.DetermineDeviceFailed"), null);
			}
		}	
		return device;
	}
	
	@Override
	public boolean isDebugConnectionReversed()
	{
		// Any positive fDebugPort counts as a reversed connection; zero or a negative value does
		// not.
		if (fDebugPort > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int getDebugPort() {
		return fDebugPort;
	}
		
	@Override
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration) 
	{
		// The one-argument form passes a null mode, so the USB debugging rejection below can never
		// fire, because it needs LaunchMode.DEBUG.
		return validate(launchConfiguration, null);
	}
	
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode)
	{
		// Inherited checks run first, and a failing status from them is returned unchanged.
		IStatus superValidateStatus = super.validate(launchConfiguration);
		if (!superValidateStatus.isOK())
		{
			return superValidateStatus;
		}
		
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
		// With an SDK below the threshold, a debug launch using USB_DEBUGGING returns code 1, and
		// a launch with deploy-on-device set returns code 2. Either check fails first, in that
		// order.
		if (isAIRSdkVersionLess(iosLaunchConfiguration, FlexProjectConstants.FLASHSDK_VERSION_34))
		{
			if (launchMode != null && launchMode == LaunchMode.DEBUG && iosLaunchConfiguration.getDeviceDebuggingMethod() == IOSDeviceDebuggingMethod.USB_DEBUGGING)
			{
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", getValueOf(ErrorInfo.SDK_DOES_NOT_SUPPORT_USB_DEBUGGING), Messages.getString("IOSOnDeviceLaunchHandler.USBDebuggingNotSupported"), null);
			}
			if (iosLaunchConfiguration.isDeployOnDevice())
			{
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", getValueOf(ErrorInfo.SDK_DOES_NOT_SUPPORT_INSTALL_ON_DEVICE), Messages.getString("IOSOnDeviceLaunchHandler.DeployOnDeviceNotSupported"), null);
			}
		}
		
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)iosLaunchConfiguration.getProject();
		// Settings are looked up under the iOS platform id and the build target chosen in the
		// configuration. A missing target, or one that is not multi-platform, yields code 3.
		IActionScriptBuildTargetSettings buildTargetSettings = project.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform", getSelectedBuildTargetName(iosLaunchConfiguration));
		if (!(buildTargetSettings instanceof IMultiPlatformBuildTargetSettings))
		{
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", getValueOf(ErrorInfo.BUILD_CONFIGURATION_MISSING), Messages.getString("IOSOnDeviceLaunchHandler.BuildTargetNotFound"), null);
		}
		
		IMultiPlatformBuildTargetSettings mpBuildTargetSettings = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper(mpBuildTargetSettings);
		IPath provisioningPath =  iosSettings.getProvisioningPath();		
		
		// Resolve the path to support relative provisioning profile path. 
		provisioningPath = CertificateManager.resolvePath(provisioningPath, project);
		
		// Both provisioning failures use code 22, which is outside the ErrorInfo values, so
		// getErrorInfo(22) falls back to BUILD_CONFIGURATION_MISSING.
		if (provisioningPath == null || provisioningPath.isEmpty())
		{
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", 22, Messages.getString("IOSOnDeviceLaunchHandler.ProvisioningNotFound"), null);
		}
		else if (!provisioningPath.toFile().exists())
		{
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", 22, Messages.format("IOSOnDeviceLaunchHandler.ProvisioningNotExist", provisioningPath.toString()), null);
		}	
		else
		{
			return Status.OK_STATUS;
		}
	}

	private int getValueOf(ErrorInfo errroInfo) {
		return errroInfo.getCode();
	}
	
	public ErrorInfo getErrorInfo(int errroInfoValue) {
		// Linear search over the enum values. Any code without a match, for example 22 or -1, maps
		// to BUILD_CONFIGURATION_MISSING and never to null.
		for(ErrorInfo errorInfo : ErrorInfo.values()) {
			if (errorInfo.getCode() == errroInfoValue) {
				return errorInfo;
			}
		}
		return ErrorInfo.BUILD_CONFIGURATION_MISSING;
	}
	
	public boolean isbDebuggingSupported(IActionScriptProject proejct)
	{
		// Uses the same FLASHSDK_VERSION_34 threshold as validate, so this answer agrees with
		// validate's SDK-based USB debugging rejection.
		return !isAIRSdkVersionLess(proejct, FlexProjectConstants.FLASHSDK_VERSION_34);
	}
	
	public boolean installOnDeviceSupported(IActionScriptProject proejct)
	{
		// Uses the same threshold as validate's deploy-on-device rejection.
		return !isAIRSdkVersionLess(proejct, FlexProjectConstants.FLASHSDK_VERSION_34);
	}
	
	public String getStandardBuildTargetName()
	{
		// Name of the default build target for device launches; the simulator handler returns
		// "simulator" here.
		return "device";
	}
}
