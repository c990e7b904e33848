/*
 * Launches an iOS project in the simulator. getDevice only checks that the ISB path resolves and
 * then returns a placeholder simulator device, while getDevices returns null. validate checks the
 * AIR SDK version, that the simulator is enabled, the simulator SDK folder, the device and SDK
 * version, and then any native SDK path of the build target. preLaunchCheck adds an AppleScript
 * step that may ask the user to enable assistive devices. doDeploy sends a simulator device to a
 * simulator deployer and, in run mode, launches the app and brings it to front; any other device
 * uses the inherited deployment.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.multiplatform.ios.AppleScriptRunner;
import com.adobe.flexide.multiplatform.ios.IOSPlatform;
import com.adobe.flexide.multiplatform.ios.IOSSDKException;
import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
import com.adobe.flexide.multiplatform.ios.devices.IOSSimulatorDevice;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

@SuppressWarnings("restriction")
public class IOSOnSimulatorLaunchHandler extends IOSLaunchHandler implements IMultiPlatformLaunchHandler {
	
	private static final String ID = "com.adobe.flexide.multiplatform.ios.launching.IOSOnSimulatorLaunchHandler";
	/**
	 * File extension that marks an SDK entry inside the simulator SDK location; validate needs at
	 * least one entry with it.
	 */
	public static final String SDK_EXTENSION = "sdk";
	
	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public String getName()
	{
		return Messages.getString("iOSOnSimulatorLaunchHandler.Name");
	}

	@Override
	public IIOSDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		// No device list is offered; getDevice supplies the single simulator device instead.
		return null;
	}

	/**
	 * Note: In the IOSOnSimulatorLaunchHandler, this method is going to validate the ISB location only.  
	 * The IOSSimulatorDevice associated with this launch handler is a dummy device which will get returned when 
	 * ISB location validated successfully.
	 */
	@Override
	public IIOSDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		//Validate ISB location
		try
		{
			//Throws IOSSDKException when the sdk is not valid
			IOSPlatform.getISBPath(project);
		}
		catch(IOSSDKException e)
		{
			// The header of the SDK exception becomes the message, and the original exception is
			// kept as the cause.
			throw IOSPlugin.createCoreException(e.getMessageHeader(), e);
			
		}	
		
		return new IOSSimulatorDevice (true, null, null, null);
	}
	
	@Override
	public int getDebugPort() {
		// Returns -1 as the debug port; isDebugConnectionReversed likewise always returns false
		// here.
		return -1;
	}

	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor)
			throws CoreException
	{
		// The assistive-devices step runs only when the inherited check passes and a status
		// handler for ENABLE_ASSISTIVE_DEVICES is registered; otherwise the inherited result is
		// returned as it is.
		boolean check = super.preLaunchCheck(launchConfiguration, launchMode, monitor);
		if (check)
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.ENABLE_ASSISTIVE_DEVICES);
			if (prompter != null)
			{
				boolean shouldEnable = true;
				AppleScriptRunner runner = new AppleScriptRunner ("iOSSimulator_ShouldEnableAssistiveDevices.applescript", null);
				String returnString = runner.run(true);
				// The script output must parse as an integer. Only 0 leads to the prompt; any
				// other value keeps the inherited result.
				int returnValue = Integer.parseInt(returnString);
				if (returnValue == 0) // assistive devices are not enabled
				{
					// The prompt's answer is unboxed as a Boolean. Declining sets check to false,
					// which stops the launch.
					Object result = prompter.handleStatus (IOSLaunchStatus.ENABLE_ASSISTIVE_DEVICES, null);
					shouldEnable = (Boolean)result;
					if (shouldEnable)
					{
						runner = new AppleScriptRunner ("iOSSimulator_EnableAssistiveDevices.applescript", null);
						returnString = runner.run(true);
						returnValue = Integer.parseInt(returnString);
						// After enabling, any non-zero script result counts as failure. For
						// example, if the prompt is accepted and the enable script returns 1,
						// preLaunchCheck returns false.
						if (returnValue != 0)
						{
							check = false;
						}
					}
					else
					{
						check = false;
					}
				}
			}
		}
		return check;
	}
	
	@Override
	public boolean isDebugConnectionReversed()
	{
		return false;
	}
	
	/**
	 * Simulator launches have no selectable handler, so the setter ignores its input and the
	 * getter returns null.
	 */
	public void setSelectedLaunchHandlerName(String launchHandlerName)
	{
		// do nothing
	}
	
	public String getSelectedLaunchHandlerName()
	{
		return null;
	}
	
	@Override
	public IStatus validate(IFlexLaunchConfiguration aLaunchConfig){
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(aLaunchConfig.getLaunchConfiguration());
		// Code 19 is shared by the SDK-version failure and the simulator-enabled failure, and both
		// are checked before the inherited validation runs.
		if (isAIRSdkVersionLess(iosLaunchConfiguration, FlexProjectConstants.FLASHSDK_VERSION_34))
		{
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", 19, Messages.getString("IOSOnSimulatorLaunchHandler.AirSDKDoesNotSupportIOSSimLaunch"), null);
		}
		
		if (!iosLaunchConfiguration.isSimulatorEnabled()){
			return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", 19, Messages.getString("IOSOnSimulatorLaunchHandler.SimulatorNotEnabled"), null);													
		}
		else{
			// The inherited status is returned at the end only if every simulator check passes, so
			// simulator errors take precedence over it.
			IStatus superValidate = super.validate(aLaunchConfig);
			String sdkLocation = iosLaunchConfiguration.getSimulatorSDKLocation();
			int sdkSettingsErrorCode = 0;
			
			// The code on the later failures depends on the inherited result: 20 when it was OK,
			// 23 when it was not. For example, if the inherited check fails and the SDK folder is
			// empty, the error carries 23.
			if (superValidate.isOK())
			{
				sdkSettingsErrorCode = 20;
			}
			else
			{
				sdkSettingsErrorCode = 23;
			}
			
			//Validate location
			boolean sdkLocationError = false;
			// The location fails when it is null or empty, does not exist, cannot be listed
			// (listFiles gives null), has no entries, or holds no entry whose extension is exactly
			// "sdk".
			if(sdkLocation == null || sdkLocation.length() < 1)
			{
				sdkLocationError = true;
			}
			else
			{
				File sdkLocationFile = new File(sdkLocation);
				if(!sdkLocationFile.exists())
				{
					sdkLocationError = true;
				}
				else
				{
					File[] sdkLocationFiles = sdkLocationFile.listFiles();
					if(sdkLocationFiles == null || sdkLocationFiles.length == 0)
					{
						sdkLocationError = true;
					}
					else
					{
						boolean foundSDK = false;
						for(int i = 0; i < sdkLocationFiles.length; i++)
						{
							File ithFile = sdkLocationFiles[i];
							// getFileExtension gives the text after the last dot, so an entry
							// named Foo.sdk matches, while Foo.sdk.bak or a name with no dot does
							// not.
							Path ithFilePath = new Path(ithFile.getAbsolutePath());
							String ithFilePathExt = ithFilePath.getFileExtension();
							if(ithFilePathExt != null && ithFilePathExt.equals(SDK_EXTENSION))
							{
								foundSDK = true;
								break;
							}
						}
						if(!foundSDK)
						{
							sdkLocationError = true;
						}
					}
				}
			}
			
			//set the error
			if(sdkLocationError)
			{
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", sdkSettingsErrorCode, Messages.getString("IOSOnSimulatorLaunchHandler.SDKLocationError"), null);
			}
			
			//Validate device
			String selectedDevice = iosLaunchConfiguration.getSimulatorDevice();
			// Only null fails this check; an empty device string passes.
			if(selectedDevice == null)
			{
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", sdkSettingsErrorCode, Messages.getString("IOSOnSimulatorLaunchHandler.DeviceError"), null);
			}
			
			//Validate SDK version
			String sdkVersion = iosLaunchConfiguration.getSimulatorSDKVersion();
			if(sdkVersion == null)
			{
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", sdkSettingsErrorCode, Messages.getString("IOSOnSimulatorLaunchHandler.SDKVersionError"), null);
			}
			else
			{
				// The configured version must equal one of the versions listed for this location;
				// a null list counts as not found.
				ArrayList<String> simulatorSDKs = IOSPlatform.getSimulatorSDKsWithoutISB(sdkLocation);
				boolean found = false;
				if(simulatorSDKs != null)
				{
					for(int i = 0; i < simulatorSDKs.size(); i++)
					{
						if(simulatorSDKs.get(i).equals(sdkVersion))
						{
							found = true;
						}
					}
				}
				if(!found)
				{
					return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", sdkSettingsErrorCode, Messages.getString("IOSOnSimulatorLaunchHandler.SDKVersion"), null);
				}
			}
			
			/*
			 * validation for native sdk settings. it won't do anything if
			 * the build target has no native sdk path.
			 */
			IStatus aneValidate = validateNativeSDKSettings(aLaunchConfig, sdkLocation, sdkVersion, sdkSettingsErrorCode);
			// A native SDK mismatch yields a WARNING. A warning status is not OK, so it is
			// returned in place of the inherited status.
			if(!aneValidate.isOK())
				return aneValidate;

			/*
			 * since no error merge the super status
			 */
			return superValidate;
		}
	}
	
	private IStatus validateNativeSDKSettings(IFlexLaunchConfiguration config, String simulatorSDKLocation, 
			String simulatorSDKVersion, int sdkSettingsErrorCode) {
		
		// When the selected build target has no native SDK path, nothing is checked and OK is
		// returned.
		String selectedBuildTargetName = getSelectedBuildTargetName(config);
		
		/*
		 * read the native sdk path from the build target settings.
		 * if there is none, there is nothing to validate. Proceed.
		 */
		String nativeSDkPathString = getNativeSDKPathFromBuildSettings(config.getProject(), selectedBuildTargetName);
		if (nativeSDkPathString != null) {
			/*
			 * get the selected simulator sdk path from simulator settings.
			 * if not found, or if it does not match the native sdk path,
			 * return a warning.
			 */
			String simulatorSDKPathString = IOSDeployer.getPlatformSDK(simulatorSDKLocation, simulatorSDKVersion);
			// Comparison is exact string equality against the platform SDK path derived from the
			// simulator location and version; if no path can be derived, the method also returns
			// the warning.
			if (simulatorSDKPathString == null || !nativeSDkPathString.equals(simulatorSDKPathString)) {
				return new Status(IStatus.WARNING, "com.adobe.flexide.multiplatform.ios", sdkSettingsErrorCode, Messages.getString("IOSOnSimulatorLaunchHandler.SDKVersion"), null);
			}
		}
		return Status.OK_STATUS;
	}
	
	private String getNativeSDKPathFromBuildSettings(IActionScriptProject project, String selectedBuildTarget) {
		// Returns null when the target is missing or is not a multi-platform target, which
		// validateNativeSDKSettings treats as nothing to check.
		IActionScriptBuildTargetSettings buildTargetSettings = project.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform", selectedBuildTarget);
		if (buildTargetSettings instanceof IMultiPlatformBuildTargetSettings) {
			IMultiPlatformBuildTargetSettings mpBuildTargetSettings =  (IMultiPlatformBuildTargetSettings)buildTargetSettings;
			return mpBuildTargetSettings.getNativeSDKPathString();
		}
		return null;
	}
	
	@Override
	protected void doDeploy(IMultiPlatformActionScriptProject project, IPath destination,
			LaunchMode launchMode, String applicationName, IIOSDevice selectedDevice, boolean clearApplicationData, IProgressMonitor monitor) throws CoreException
	{
		// Only a device whose ID is exactly "ios-simulator" takes the simulator branch.
		if (!"ios-simulator".equals(selectedDevice.getID()))
		{
			// Not the simulator device; use the default deployment
			super.doDeploy(project, destination, launchMode, applicationName, selectedDevice, clearApplicationData, monitor);
		}
		else
		{
			// Launching on the simulator
			IOSSimulatorDeployer simulatorDeployer = new IOSSimulatorDeployer ();
			simulatorDeployer.deploy(project, destination, applicationName, selectedDevice, clearApplicationData, monitor);

			// A cancellation during the deploy skips launching, and debug mode skips it too, so
			// the app is launched here only in RUN mode.
			if (monitor.isCanceled()) return;
			
			if (launchMode == LaunchMode.RUN && !monitor.isCanceled())
			{
				monitor.subTask (Messages.getString("IOSLaunchStatus.LaunchingAppOnSimulator"));
				
				new IOSSimulatorLauncher().launch(project, appName, selectedDevice, monitor);
				// One unit of work is reported after the launch. The bring-to-front script below
				// is run with false and its output is not used, whereas preLaunchCheck passes true
				// and parses the result.
				monitor.worked(1);

				// Ensure the application is brought to front
				AppleScriptRunner runner = new AppleScriptRunner ("iOSSimulator_BringToFront.applescript", null);
				runner.run(false);
			}
		}
	}
	
	public String getStandardBuildTargetName()
	{
		// Default build target name for simulator launches, paired with "device" in the on-device
		// handler.
		return "simulator";
	}
}
