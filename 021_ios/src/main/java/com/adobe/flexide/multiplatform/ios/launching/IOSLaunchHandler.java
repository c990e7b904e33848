/*
 * Prepares, packages and installs an AIR application as an iOS IPA for a simulator or a device,
 * and drives the debugger handshake afterwards. preLaunchCheck resolves the target device first.
 * launch then gathers the launch parameters, repackages only when the recorded package settings
 * differ, deploys, and reports progress through Eclipse debug status handlers. During a debug
 * session debuggerWaitingForConnection and debuggerStoppedWaitingForConnection follow. These calls
 * share state through the instance fields: the selected device, the debug port, the package info,
 * the app name and the prompter. That state is only valid when the calls run in this order on the
 * same instance.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformPackageType;
import com.adobe.flexide.launching.multiplatform.launchhandlers.AbstractMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformLaunchHelper;
import com.adobe.flexide.multiplatform.ios.AppleScriptRunner;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
import com.adobe.flexide.multiplatform.ios.devices.IOSSimulatorDevice;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;

import flash.tools.debugger.Session;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStatusHandler;
import org.osgi.framework.Version;

/**
 * Launch handler for iOS devices/simulator.
 *  
 */
public abstract class IOSLaunchHandler extends AbstractMultiPlatformLaunchHandler
{

	/**
	 * Index into the boolean array that doPackage stores with the package type and
	 * isPackagingNecessary reads back; both methods must use the same index.
	 */
	private static final int IS_INTERPRETED_PACKAGING = 0;

	/**
	 * Second index into the same two-element array, holding whether the stored package was built
	 * for the simulator.
	 */
	private static final int IS_SIMULATOR_LAUNCH = 1;

	/**
	 * Compared with IPath.getFileExtension, which returns the text after the last dot, so a file
	 * named ".DS_Store" yields this value and is dropped from packaging.
	 */
	private static final String DS_STORE = "DS_Store";

	/**
	 * Port used for USB debugging, or -1 when the device should connect back to this host. It is
	 * set in debug mode only, stored with the package type, and compared on the next launch to
	 * decide whether to repackage.
	 */
	protected int fDebugPort;
	
	/**
	 * Recreated on every getLaunchParametersInternal call and handed to each status handler.
	 * reInitializeAppName writes into it, so it must exist before that call.
	 */
	protected IOSOnDevicePackageInfo fPackageInfo;
	
	/**
	 * Assigned only by preLaunchCheck, and only when something will be installed. Otherwise it
	 * keeps whatever value it had before, possibly null, and that value is passed to
	 * IOSDeployer.getPlatformSDK and to the deployer and launchers.
	 */
	private IIOSDevice fSelectedDevice;

	/**
	 * Holds the application id read from the app descriptor XML, not a display name. It is passed
	 * to deploy and to the simulator launcher.
	 */
	protected String appName;

	/**
	 * Set only by debuggerWaitingForConnection, so that debuggerStoppedWaitingForConnection can
	 * send the final status to the same handler.
	 */
	private IStatusHandler fPrompter;

	public boolean canClearApplicationData()
	{
		return true;
	}

	/**
	 * Returns false when the subclass finds no device or the monitor was canceled, which stops the
	 * launch. Otherwise it returns true, with fSelectedDevice filled in whenever a simulator
	 * launch or an on-device install needs one.
	 */
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode,
			IProgressMonitor monitor) throws CoreException
	{
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());
		boolean isSimulatorLaunch = iosLaunchConfiguration.isSimulatorLaunch();
		/*
		 * In DEBUG mode, simulator and Wi-Fi debug launches that do not deploy
		 * on the device need no device to be determined.
		 */
		if (launchMode.equals(LaunchMode.DEBUG))
		{
			// Cleared before any early return so that a port from an earlier debug launch is not
			// reused; the USB port is chosen later in getLaunchParametersInternal.
			fDebugPort = -1;
			// Example: a DEBUG launch on a device over Wi-Fi without deploy-on-device returns true
			// here, and no device lookup happens. A simulator launch with deploy enabled goes on
			// to the device lookup below.
			if ((isSimulatorLaunch || (!isSimulatorLaunch && iosLaunchConfiguration.getDeviceDebuggingMethod() == IOSDeviceDebuggingMethod.WIFI_DEBUGGING))
					&& !iosLaunchConfiguration.isDeployOnDevice())
			{
				return true;
			}
		}
		// A device is looked up only when the package will actually be installed, either on the
		// simulator or on a device the user chose to deploy to.
		if (isSimulatorLaunch || (iosLaunchConfiguration.isDeployOnDevice()))
		{
			IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) launchConfiguration
					.getProject();
			monitor.subTask(Messages.getString("IOSLaunchHandler.DetermineDevice"));
			// getDevice is supplied by the subclass; a null result means no device could be
			// chosen, so the launch is refused.
			fSelectedDevice = getDevice(project, monitor);
			if (fSelectedDevice == null)
			{
				return false;
			}
			monitor.worked(1);
		}
		if (monitor.isCanceled())
		{
			return false;
		}
		return true;
	}

	/**
	 * Always returns null or throws, so the debugger session itself is not created here. The main
	 * work is packaging and installing, with the resulting state left in the fields for the
	 * debugger callbacks.
	 */
	public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());
		// Besides building the parameters, this call also updates fDebugPort (in debug mode),
		// fPackageInfo and possibly appName.
		IOSLaunchParameters launchParameters = getLaunchParametersInternal(iosLaunchConfiguration, launchMode, monitor);
		// Without a local output folder there is nothing to package or install.
		if (launchParameters.getDestination() == null)
			throw IOSPlugin.createCoreException(Messages.format("IOSLaunchHandler.LaunchingApplicationFailed", //$NON-NLS-1$
					launchParameters.getProject().getOutputContainer().getFullPath().toString()), null);

		/*
		 * If the application ID was modified, the launch app-xml is updated
		 * to contain the modified application id.
		 */
		MultiPlatformLaunchHelper.applyModifiedAppIdToLaunchAppXML(launchParameters.getProject(), 
			iosLaunchConfiguration.getModifiedAppId(iosLaunchConfiguration.getApplication()
				.getProjectRelativePath().toOSString()),launchParameters.getLaunchAppXml());

		// Reads the id after the modified application id has been written into the launch app XML,
		// so appName and fPackageInfo carry the id that will actually be packaged.
		reInitializeAppName(launchParameters.getLaunchAppXml().getLocation());
		/*
		 * Packaging is necessary when: a. The launch mode is RUN, b. The launch
		 * mode is DEBUG, but there are no previously packaged files, or c. The
		 * launch mode is DEBUG, but the packaged files are out of date
		 */
		boolean isNecessary = isPackagingNecessary(launchParameters.getDestination(), launchParameters
				.getFilesToPackage(), launchMode, fDebugPort, launchParameters.getIsInterpretedPackaging(),
				launchParameters.getIsSimulatorLaunch(), launchParameters.getLaunchConfigBuildTargetName(),
				launchParameters.getSelectedBuildTargetName());
		if (isNecessary)
		{
			monitor.subTask(Messages.format("IOSOnDeviceLaunchHandler.PackagingInfo", fPackageInfo.getAppName()));
			// The platform SDK derived from the selected device is passed as the simulator SDK
			// argument; initializePackager uses it only for simulator launches.
			doPackage(launchConfiguration, launchParameters, IOSDeployer.getPlatformSDK(fSelectedDevice), monitor);
			monitor.worked(1);
		}
		// doPackage cancels the monitor when initialization fails or a password or provisioning
		// prompt is declined, so nothing is deployed in that case.
		if (monitor.isCanceled())
		{
			return null;
		}
		
		// Deployment uses the destination as returned by getModifiedDestingation rather than the
		// raw IPA path computed in getLaunchParametersInternal.
		IPath modifiedDestination = getModifiedDestingation(launchParameters.getDestination());
		
		// Runs after packaging because it depends on modificationPackageHelper, which doPackage
		// assigns. The app descriptor produced by modified parameters can change the application
		// id that deploy needs.
		recalculateAppName(launchParameters);
		
		if (launchParameters.getIsSimulatorLaunch())
		{
			/*
			 * If the launch handler is for invoking simulator instead of
			 * launcher, set the simulator target before launching the
			 * simulator.
			 */
			ArrayList<String> parameters = new ArrayList<String>();
			// The simulator device type comes from the launch configuration. When it is null, the
			// device-selection script is skipped and the simulator keeps its current device.
			String selectedDevice = iosLaunchConfiguration.getSimulatorDevice();
			if (selectedDevice != null)
			{
				parameters.add(selectedDevice);
				AppleScriptRunner runner = new AppleScriptRunner("iOSSimulator_SetDeviceToSimulate.applescript",
						parameters);
				runner.run(false);
			}
			// The simulator is always deployed to, whatever the deploy-on-device setting; that
			// setting only controls whether debuggerWaitingForConnection also starts the app.
			monitor.subTask(Messages.getString("IOSLaunchStatus.DeployingOnSimulator"));
			doDeploy(launchParameters.getProject(), modifiedDestination, launchMode, appName, fSelectedDevice, 
					iosLaunchConfiguration.isClearApplicationData(), monitor);
			monitor.worked(1);
		}
		/*
		 * Include the package on the device, if the user has selected that option.
		 */
		else if (iosLaunchConfiguration.isDeployOnDevice())
		{
			monitor.subTask(Messages.getString("IOSLaunchStatus.DeployingOnDevice"));
			doDeploy(launchParameters.getProject(), modifiedDestination, launchMode, appName, fSelectedDevice,
					iosLaunchConfiguration.isClearApplicationData(), monitor);
			monitor.worked(1);
		}
		/*
		 * Show dialog intimating packaging has completed (only if it is a RUN).
		 */
		if (launchMode.equals(LaunchMode.RUN) && !launchParameters.getIsSimulatorLaunch())
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PACKAGING_COMPLETED);
			if (prompter != null)
			{
				prompter.handleStatus(IOSLaunchStatus.PACKAGING_COMPLETED, fPackageInfo);
			}
		}
		
		return null;
	}

	/**
	 * Collects everything packaging needs into one IOSLaunchParameters object. It also updates
	 * fDebugPort, fPackageInfo and appName, so any caller, including the command preview methods,
	 * changes the handler's state.
	 */
	private IOSLaunchParameters getLaunchParametersInternal(IOSLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
	{
		IOSLaunchParameters launchParameters = new IOSLaunchParameters();
		launchParameters.setLaunchMode(launchMode);

		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) launchConfiguration
				.getProject();
		launchParameters.setProject(project);
		
		IFile application = launchConfiguration.getApplication();
		launchParameters.setApplication(application);
		
		IPath srcRelativeAppPath = project.makeSourceRelativePath(application);
		IFile sourceAppXml = ((IAIRBasedProject) project).getSourceApplicationXml(srcRelativeAppPath);
		launchParameters.setSourceAppXml(sourceAppXml);
		
		IPath outputFolder = project.getOutputContainer().getLocation();
		// Stays null when the output container has no local location; launch turns that into a
		// CoreException.
		IPath destination = null;
		if (outputFolder != null)
		{
			// Example: application "/Proj/src/Main.as" with output location "/work/Proj/bin-debug"
			// gives "Main" plus the "ipa" extension. The result is
			// "/work/Proj/bin-debug/Main.ipa".
			destination = outputFolder.append(application.getFullPath().removeFileExtension().addFileExtension("ipa")
					.lastSegment());
		}
		launchParameters.setDestination(destination);
		
		// The launch app XML and the file list are gathered only when the output folder exists on
		// disk; otherwise they are not set on the parameters.
		if (outputFolder != null && outputFolder.toFile().exists())
		{
			IFile launchAppXml = ((IAIRBasedProject) project).getLaunchApplicationXml(launchMode, srcRelativeAppPath,
					project.getOutputContainer());
			launchParameters.setLaunchAppXml(launchAppXml);

			// Files for packaging are taken from the project's current iOS build target, looked up
			// by platform id.
			IFile[] projFilesToPackage = ((IAIRBasedProject) project).getFilesForPackaging(
					"com.adobe.flexide.multiplatform.ios.platform", ActionscriptBuildTargetSettingsHelper.getCurrentBuildTargetName(
							project, "com.adobe.flexide.multiplatform.ios.platform"), srcRelativeAppPath, project
							.getOutputContainer());

			// isLaunchOnDevice returns true in this class, so all files are gathered for an
			// on-device package unless a subclass overrides it.
			IFile[] filesToPackage = getAllFilesToPackage(project, projFilesToPackage, isLaunchOnDevice());
			launchParameters.setFilesToPackage(filesToPackage);

			if (launchAppXml != null && launchAppXml.exists())
			{
				// appName is updated only when the launch app XML exists, so it may otherwise keep
				// the id from an earlier launch.
				appName = ApolloProjectCore.getAppXMLModel(launchAppXml.getLocation()).getAppId();
			}
		}
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());
		// Only USB debugging reserves a real port. Wi-Fi and simulator debugging leave -1, which
		// makes initializePackager set a debug host instead. In RUN mode the field is not touched.
		if (launchMode.equals(LaunchMode.DEBUG))
		{
			fDebugPort = -1;
			if (iosLaunchConfiguration.getDeviceDebuggingMethod() == IOSDeviceDebuggingMethod.USB_DEBUGGING)
			{
				fDebugPort = getFreeDebugPort();
			}
		}

		boolean isSimulatorLaunch = iosLaunchConfiguration.isSimulatorLaunch();
		launchParameters.setIsSimulatorLaunch(isSimulatorLaunch);
		// Example: a simulator launch is always interpreted. A device launch is interpreted only
		// with quick packaging on, so a device launch with quick packaging off is a full native
		// package.
		boolean isInterpretedPackaging = isSimulatorLaunch
				|| (!isSimulatorLaunch && iosLaunchConfiguration.isQuickPackaging());
		launchParameters.setIsInterpretedPackaging(isInterpretedPackaging);
		// Built after appName is resolved, so the progress and completion prompts show the current
		// application id.
		fPackageInfo = new IOSOnDevicePackageInfo(destination, appName, monitor, isSimulatorLaunch,
				iosLaunchConfiguration.isDeployOnDevice(), iosLaunchConfiguration.getDeviceDebuggingMethod() == IOSDeviceDebuggingMethod.USB_DEBUGGING);

		// When the launch targets the simulator, the device from preLaunchCheck is treated as a
		// simulator device. It then receives the SDK location, SDK version and device type from
		// the configuration.
		if (fSelectedDevice != null && iosLaunchConfiguration.isSimulatorLaunch())
		{
			((IOSSimulatorDevice) fSelectedDevice).setSimulatorSDKLocation(iosLaunchConfiguration
					.getSimulatorSDKLocation());
			((IOSSimulatorDevice) fSelectedDevice).setSimulatorSDKVersion(iosLaunchConfiguration
					.getSimulatorSDKVersion());
			((IOSSimulatorDevice) fSelectedDevice).setDeviceType(iosLaunchConfiguration.getSimulatorDevice());
		}
		
		// Both build target names are stored so that isPackagingNecessary can detect a switch of
		// target between debug launches.
		String  selectedBuildTargetName = getSelectedBuildTargetName(launchConfiguration);
		String launchConfigBuildTargetName = getLaunchConfigBuildTargetName(launchConfiguration);
		launchParameters.setSelectedBuildTargetName(selectedBuildTargetName);
		launchParameters.setLaunchConfigBuildTargetName(launchConfigBuildTargetName);
		return launchParameters;
	}

	/**
	 * Simulator and device installs both go through IOSDeviceDeployer here. Subclasses may
	 * override this protected method to deploy differently.
	 */
	protected void doDeploy(IMultiPlatformActionScriptProject project, IPath destination, LaunchMode launchMode,
			String applicationName, IIOSDevice selectedDevice, boolean clearApplicationData, IProgressMonitor monitor)
			throws CoreException
	{
		IOSDeviceDeployer installer = new IOSDeviceDeployer();
		installer.deploy(project, destination, applicationName, selectedDevice, clearApplicationData, monitor);
		if (monitor.isCanceled())
		{
			return;
		}
	}

	/**
	 * Initializes the IPAPackager with required parameters
	 * 
	 * @param packager
	 * @param launchParameters
	 * @param simulatorPlatformSDK
	 * @param getPassword
	 * @param nativeExtensionCheckNeeded
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	private boolean initializePackager(IPAPackager packager, IOSLaunchParameters launchParameters,
			String simulatorPlatformSDK, boolean getPassword, boolean nativeExtensionCheckNeeded, IProgressMonitor monitor) throws CoreException
	{
		// Unpacks the parameter object into the full overload so that both launch and the command
		// preview methods configure the packager in the same way.
		return initializePackager(packager, launchParameters.getProject(), launchParameters.getApplication(),
				launchParameters.getIsInterpretedPackaging(), launchParameters.getIsSimulatorLaunch(), launchParameters
						.getLaunchAppXml(), launchParameters.getSourceAppXml(), launchParameters.getDestination(),
				launchParameters.getFilesToPackage(), launchParameters.getLaunchMode(), launchParameters.getLaunchConfigBuildTargetName(), 
				launchParameters.getSelectedBuildTargetName(), simulatorPlatformSDK, getPassword, nativeExtensionCheckNeeded, monitor);
	}

	/**
	 * Initializes the iOS Packager with the specified parameters
	 * 
	 * @param packager
	 * @param project
	 * @param application
	 * @param isInterpretedPackaging
	 * @param isSimulatorLaunch
	 * @param launchAppXml
	 * @param sourceAppXml
	 * @param destination
	 * @param filesToPackage
	 * @param launchMode
	 * @param launchConfigBuildTargetName
	 * @param selectedBuildTargetName 
	 * @param simulatorPlatformSDK
	 * @param getPassword
	 * @param nativeExtensionCheckNeeded
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	private boolean initializePackager(IPAPackager packager, IActionScriptProject project, IFile application,
			boolean isInterpretedPackaging, boolean isSimulatorLaunch, IFile launchAppXml, IFile sourceAppXml,
			IPath destination, IFile[] filesToPackage, LaunchMode launchMode, String launchConfigBuildTargetName, String selectedBuildTargetName,
			String simulatorPlatformSDK, boolean getPassword, boolean nativeExtensionCheckNeeded, IProgressMonitor monitor) throws CoreException
	{
		// Certificate, provisioning and ANE-symbol settings come from the project's current build
		// target. The ANE folder and native SDK further down use selectedBuildTargetName instead.
		IMultiPlatformBuildTargetSettings buildTargetSettings = 
					(IMultiPlatformBuildTargetSettings) project.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform",ActionscriptBuildTargetSettingsHelper.getCurrentBuildTargetName(
							project, "com.adobe.flexide.multiplatform.ios.platform"));
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper(buildTargetSettings);
		IPath provisioningPath = CertificateManager.resolvePath(iosSettings.getProvisioningPath(), project);
		// Can throw on an invalid application id, or cancel the monitor when the user declines a
		// provisioning warning; the cancel check right after stops further setup.
		validateAppID(launchAppXml, provisioningPath, monitor, isSimulatorLaunch);

		if (monitor.isCanceled())
		{
			return false;
		}
		IPath certificatePath = CertificateManager.resolvePath(buildTargetSettings.getCertificatePath(), project);
		// A certificate is optional here. Without one no password is requested and no certificate
		// is set on the packager.
		boolean certificateAvailable = certificatePath != null && !certificatePath.isEmpty();
		String password = null;
		// Callers that only preview parameters pass getPassword false, so no prompt appears. A
		// null password from the prompt means the user canceled, and packaging stops.
		if (certificateAvailable && getPassword)
		{
			password = getCertificatePassword(certificatePath);
			if (password == null)
			{
				monitor.setCanceled(true);
				return false;
			}
		}

		// exclude DS_Store files
		IFile[] tempFiles = filesToPackage;
		// Example: files [a.swf, .DS_Store, b.png] fill the temporary array with two entries, and
		// Arrays.copyOf trims it to length 2. A null file array passes through unchanged.
		int count = 0;
		if (filesToPackage != null)
		{
			tempFiles = new IFile[filesToPackage.length];
			for (int i = 0; i < filesToPackage.length; i++)
			{
				IPath filePath = filesToPackage[i].getFullPath();
				if (!DS_STORE.equals(filePath.getFileExtension()))
				{
					tempFiles[count] = filesToPackage[i];
					count++;
				}
			}
			tempFiles = Arrays.copyOf(tempFiles, count);
		}
		filesToPackage = tempFiles;

		IPath applicationPath = application.getFullPath();
		// Files must be filtered before init, because init receives the final list to package.
		packager.init(destination, filesToPackage, launchAppXml, project.getOutputContainer().getLocation(), project);
		packager.setProgressMonitor(monitor);
		if (certificateAvailable)
		{
			packager.setCertificate(certificatePath);
			packager.setCertificatePassword(password);
		}
		packager.setProvisioningPath(provisioningPath);
		packager.setApplication(applicationPath);

		// An ANE folder is configured only when the selected build target defines one.
		IPath aneFolder = getANEFolder(project, "com.adobe.flexide.multiplatform.ios.platform",selectedBuildTargetName);
		if (aneFolder != null)
		{
			packager.setExtensionDir(new File(aneFolder.toOSString()));
		}
		if (isSimulatorLaunch)
		{
			packager.setSimulatorPlatformSDKPathString(simulatorPlatformSDK);
		}
		else
		{
			/* For device packaging - get the native SDK location */
			String nativeSDkPathString = getNativeSDKFolderPath(project, "com.adobe.flexide.multiplatform.ios.platform",selectedBuildTargetName);
			// A native SDK path is set only for device packaging and only when it is not blank.
			if (nativeSDkPathString != null && nativeSDkPathString.trim().length() != 0)
			{
				packager.setNativeSDKPathString(nativeSDkPathString);
			}
		}
		packager.setHideAneLibSymbolsOption(buildTargetSettings.getHideANELibSymbolsOption());
		// applyPackagingDetails can veto packaging; a false result cancels the monitor so that
		// launch stops before deploying.
		boolean proceed = applyPackagingDetails(project, launchAppXml, "com.adobe.flexide.multiplatform.ios.platform", launchConfigBuildTargetName,
			selectedBuildTargetName, nativeExtensionCheckNeeded);
		if (!proceed)
		{
			monitor.setCanceled(true);
			return false;
		}
		// Package type follows mode and target. RUN gives TEST_SIMULATOR, TEST_INTERPRETER or
		// TEST; DEBUG gives DEBUG_SIMULATOR, DEBUG_INTERPRETER or DEBUG. Any other mode leaves the
		// package type unset.
		if (launchMode.equals(LaunchMode.RUN))
		{
			if (isSimulatorLaunch)
			{
				packager.setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType.TEST_SIMULATOR);
			}
			else
			{
				if (isInterpretedPackaging)
				{
					packager.setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType.TEST_INTERPRETER);
				}
				else
				{
					packager.setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType.TEST);
				}
			}
		}
		else if (launchMode.equals(LaunchMode.DEBUG))
		{
			if (isSimulatorLaunch)
			{
				// Simulator debugging always connects back to this machine's address, whatever
				// fDebugPort holds.
				packager.setDebugHost(getDebugHost());
				packager.setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_SIMULATOR);
			}
			else
			{
				/*
				 * USB debugging uses the forwarded debug port; otherwise the
				 * device connects back to this host.
				 */
				if (fDebugPort > -1)
				{
					packager.setDebugPort(fDebugPort);
				}
				else
				{
					packager.setDebugHost(getDebugHost());
				}
				if (isInterpretedPackaging)
				{
					packager.setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_INTERPRETER);
				}
				else
				{
					packager.setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG);
				}
			}
		}
		return true;
	}

	/**
	 * Builds the IPA and then records the settings it was built with under the destination path.
	 * That record is what lets later debug launches skip packaging.
	 */
	private void doPackage(IFlexLaunchConfiguration launchConfiguration, IOSLaunchParameters launchParameters,
			String simulatorPlatformSDK, IProgressMonitor monitor) throws CoreException
	{
		boolean isInterpretedPackaging = launchParameters.getIsInterpretedPackaging();
		LaunchMode launchMode = launchParameters.getLaunchMode();
		boolean isSimulatorLaunch = launchParameters.getIsSimulatorLaunch();
		IPath destination = launchParameters.getDestination();
		String launchConfigBuildTargetName = launchParameters.getLaunchConfigBuildTargetName();
		String selectedBuildTargetName = launchParameters.getSelectedBuildTargetName();
		
		ILaunchParameter[] addedParameters = getAddedParameters(launchConfiguration);
		ILaunchParameter[] modifiedParameters = getModifiedParameters(launchConfiguration);
		
		// The inherited helper is rebuilt from the launch configuration's added and modified
		// parameters. When it is non-null, packaging runs through it instead of calling the
		// packager directly.
		modificationPackageHelper = getModificationPackageHandler(addedParameters, modifiedParameters);		
		
		IPAPackager packager = new IPAPackager();
		// Passes true for the password prompt and the native extension check, since this is a real
		// package build.
		if (!initializePackager(packager, launchParameters, simulatorPlatformSDK, true, true, monitor))
		{
			monitor.setCanceled(true);
			return;
		}

		ArrayList<String> errors = new ArrayList<String>();

		IIOSPackagingListener listener = null;
		// Only full native packaging shows the progress prompt; a handler may return a listener
		// that is told when packaging ends.
		if (!isInterpretedPackaging)
		{
			// Notify that packaging is in progress
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PACKAGING_IN_PROGRESS);

			if (prompter != null)
			{
				Object result = prompter.handleStatus(IOSLaunchStatus.PACKAGING_IN_PROGRESS, fPackageInfo);
				if (result instanceof IIOSPackagingListener)
				{
					listener = (IIOSPackagingListener) result;
				}
			}
		}
		try
		{
			if(modificationPackageHelper != null)
			{
				errors = modificationPackageHelper.handleModifiedPackaging(packager);
			}
			else
			{	
				errors = packager.create();
			}
		}
		catch (CoreException ce)
		{
			// Rethrown unchanged so that the generic handler below wraps only non-Core exceptions.
			throw ce;
		}
		catch (Exception ex)
		{
			throw IOSPlugin.createCoreException(Messages.format("IOSOnDeviceLaunchHandler.PackagingFailed", ex
					.getLocalizedMessage()), ex);
		}
		finally
		{
			if (listener != null)
			{
				// Runs even when packaging throws, so any progress prompt the handler opened is
				// always told that packaging ended.
				listener.packagingCompleted();
			}
		}
		// Canceling during packaging skips both error reporting and recording the package type, so
		// the next debug launch repackages.
		if (monitor.isCanceled())
		{
			return;
		}
		if (errors.size() > 0)
		{
			String errorMsg = "";

			for (String error : errors)
			{
				// Each error is preceded by a line separator; for ["e1", "e2"] the cause message
				// becomes "\ne1\ne2".
				errorMsg += System.getProperty("line.separator") + error;
			}
			throw IOSPlugin.createCoreException(Messages.format("IOSOnDeviceLaunchHandler.PackagingFailed", ""),
					new Exception(errorMsg));
		}
		MultiPlatformPackageType packageType = new MultiPlatformPackageType(launchMode);
		packageType.setDebugPort(fDebugPort);
		packageType.setLaunchMode(launchMode);
		packageType.setLaunchConfigBuildTargetName(launchConfigBuildTargetName);
		packageType.setSelectedBuildTargetName(selectedBuildTargetName);
		boolean[] data = new boolean[2];
		data[IS_INTERPRETED_PACKAGING] = isInterpretedPackaging;
		data[IS_SIMULATOR_LAUNCH] = isSimulatorLaunch;
		packageType.setData(data);
		// Keyed by the IPA path, so isPackagingNecessary finds this record only for the same
		// destination.
		MultiPlatformLaunchManager.getManager().setPackageType(destination, packageType);
	}

	/**
	 * Returns true at the first sign that the existing IPA cannot be reused. Example: a DEBUG
	 * launch whose stored record is DEBUG, with the same port, the same interpreted and simulator
	 * flags, an IPA newer than every file, and the same target names, returns false.
	 */
	private boolean isPackagingNecessary(IPath destination, IFile[] filesToPackage, LaunchMode launchMode,
			int debugPort, boolean isInterpretedPackaging, boolean isSimulatorLaunch, String launchConfigBuildTargetName, 
			String selectedBuildTargetName)
	{
		if (LaunchMode.RUN.equals(launchMode))
		{
			return true;
		}
		MultiPlatformPackageType packageType = (MultiPlatformPackageType) MultiPlatformLaunchManager.getManager()
				.getPackageType(destination);
		if (packageType == null)
		{
			return true;
		}
		LaunchMode mode = packageType.getLaunchMode();
		// A package last built in RUN mode is never reused for debugging, since it lacks debug
		// settings.
		if (mode == null || LaunchMode.RUN.equals(mode))
		{
			return true;
		}

		// A different port means the IPA embeds the wrong connection details. For example, a USB
		// port of 7936 against a stored -1 forces repackaging.
		if (debugPort != packageType.getDebugPort())
		{
			return true;
		}
		// The array is expected to be the two-element boolean array written by doPackage.
		boolean[] data = (boolean[]) packageType.getData();
		Boolean wasInterpretedPackaging = data[IS_INTERPRETED_PACKAGING];
		if (isInterpretedPackaging != wasInterpretedPackaging.booleanValue())
		{
			return true;
		}
		Boolean wasSimulatorLaunch = data[IS_SIMULATOR_LAUNCH];
		if (isSimulatorLaunch != wasSimulatorLaunch.booleanValue())
		{
			return true;
		}
		File existingPackage = destination.toFile();
		if (!existingPackage.exists())
		{
			return true;
		}
		long lastModified = existingPackage.lastModified();
		// Compares the IPA's modification time with each file's local timestamp; any file changed
		// after packaging forces a rebuild.
		for (IFile resource : filesToPackage)
		{
			if (lastModified < resource.getLocalTimeStamp())
			{
				return true;
			}
		}
		// Build target names are compared case-insensitively, with a null current name treated as
		// an empty string.
		if(launchConfigBuildTargetName == null)
		{
			launchConfigBuildTargetName = "";
		}
		if(!launchConfigBuildTargetName.equalsIgnoreCase(packageType.getLaunchConfigBuildTargetName()))
		{
			return true;
		}
		if(selectedBuildTargetName == null)
		{
			selectedBuildTargetName = "";
		}
		if(!selectedBuildTargetName.equalsIgnoreCase(packageType.getSelectedBuildTargetName()))
		{
			return true;
		}
		return false;
	}

	private String getCertificatePassword(IPath certificatePath) throws CoreException
	{
		// A password known to CertificateManager is reused without a prompt.
		String password = CertificateManager.getInstance().getCertificatePassword(certificatePath);
		if (password == null)
		{
			/*
			 * Certificate password is not yet known, so prompt the user.
			 */
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.PASSWORD_NEEDED);
			if (prompter != null)
			{
				// Returns null when no handler is registered or the user cancels;
				// initializePackager treats null as cancellation.
				password = (String) prompter.handleStatus(IOSLaunchStatus.PASSWORD_NEEDED, certificatePath);
			}
		}
		return password;
	}

	/**
	 * Validates if the Application ID and provisioning profile combination is
	 * valid.
	 * 
	 * @param appXMLFile
	 * @param provisioningPath
	 * @param monitor
	 * @param isSimulatorLaunch
	 * @throws CoreException
	 */
	private void validateAppID(IFile appXMLFile, IPath provisioningPath, IProgressMonitor monitor,
			boolean isSimulatorLaunch) throws CoreException
	{
		// Without an existing app XML there is no application id to check, so packaging continues.
		if (appXMLFile == null || (appXMLFile != null && !appXMLFile.exists()))
		{
			// If there is no app xml, there is nothing to validate.
			return;
		}
		String appID = ApolloProjectCore.getAppXMLModel(appXMLFile.getLocation()).getAppId();
		// The provisioning profile decides the outcome. ERROR aborts with that status, while
		// WARNING may still let packaging proceed.
		IStatus appIDStatus = IOSPlatformManager.getManager().validateAppID(appID, provisioningPath);

		if (appIDStatus.getSeverity() == IStatus.ERROR)
		{
			throw new CoreException(appIDStatus);
		}
		if (appIDStatus.getSeverity() == IStatus.WARNING)
		{
			// Warnings are ignored for simulator launches and for profiles the user put on the
			// ignored list.
			if (isSimulatorLaunch
					|| IOSPlatformManager.getManager().isProvisioningFileInIgnoredList(provisioningPath))
			{
				return;
			}
			// Stop packaging only for Non-Simulator launch
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(
					IOSLaunchStatus.PROVISIONING_CANNOT_READ);
			if (prompter != null)
			{
				// The handler receives the validation status itself. A false answer cancels the
				// monitor, and if no handler is registered packaging continues.
				Boolean result = (Boolean) prompter.handleStatus(appIDStatus, provisioningPath);
				if (!result)
				{
					monitor.setCanceled(true);
					return;
				}
			}
		}
	}

	/**
	 * Returns the IP address of the host to be used in debug session.
	 * <p>
	 * If the preferred network interface is set, then the IP address of that
	 * network interface is returned, otherwise the IP address returned is the
	 * default local host address.
	 * 
	 * @return
	 */
	private String getDebugHost()
	{
		// A preferred interface without a usable address falls through to the local host address.
		NetworkInterface netint = MultiPlatformNetworkUtils.getPreferredNetworkInterface();
		if (netint != null)
		{

			InetAddress address = MultiPlatformNetworkUtils.getPreferredInetAddressForNetworkInterface(netint);
			if (address != null)
			{
				return address.getHostAddress();
			}
		}
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			// Returns null when the local host cannot be resolved; the packager then receives a
			// null debug host.
			return null;
		}
	}

	public boolean isEnabledForLaunchMode(String mode)
	{
		// Only the "run" and "debug" mode identifiers are accepted.
		if (!mode.equals("run") && !mode.equals("debug"))
		{
			return false;
		}
		return true;
	}

	/**
	 * Passed to getAllFilesToPackage when gathering files; subclasses may override it.
	 */
	public boolean isLaunchOnDevice()
	{
		return true;
	}

	public void debuggerWaitingForConnection(IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor)
			throws CoreException
	{
		// A canceled launch skips port forwarding, prompts and the simulator start.
		if (monitor.isCanceled())
		{
			return;
		}
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());

		// For simulator and Wi-Fi debugging the application connects to this host, so the handler
		// only shows a waiting-for-connection prompt.
		if (iosLaunchConfiguration.isSimulatorLaunch()
				|| (!iosLaunchConfiguration.isSimulatorLaunch() && iosLaunchConfiguration.getDeviceDebuggingMethod() == IOSDeviceDebuggingMethod.WIFI_DEBUGGING))
		{
			fPrompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.WAITING_FOR_DEBUGGER_CONNECT);
			if (fPrompter != null)
			{
				fPrompter.handleStatus(IOSLaunchStatus.WAITING_FOR_DEBUGGER_CONNECT, fPackageInfo);
			}
		}
		else if (iosLaunchConfiguration.getDeviceDebuggingMethod() == IOSDeviceDebuggingMethod.USB_DEBUGGING)
		{
			// For USB debugging the same port number is forwarded on both ends. The forwarder is
			// registered with the debug launch listener under that port, and the port is tied to
			// the launch URL.
			IOSPortForwarder portForwarder = new IOSPortForwarder((IMultiPlatformActionScriptProject) launchConfiguration.getProject(), fDebugPort, fDebugPort, fSelectedDevice);
			portForwarder.forwardPort(monitor);
			IOSPlugin.getDebugLaunchListener().addPortForwarder(fDebugPort, portForwarder);

			startUsePortForLaunchURL(fDebugPort, iosLaunchConfiguration.getLaunchURL(LaunchMode.DEBUG, false));

			// Status prompter
			fPrompter = DebugPlugin.getDefault().getStatusHandler(IOSLaunchStatus.WAITING_FOR_DEBUGGER_LISTEN);
			if (fPrompter != null)
			{
				fPrompter.handleStatus(IOSLaunchStatus.WAITING_FOR_DEBUGGER_LISTEN, fPackageInfo);
			}
		}

		// The simulator app is started only after the prompt is shown and only when
		// deploy-on-device is set, so the debugger is already waiting when the app connects.
		// appName is the id set during launch.
		if (iosLaunchConfiguration.isSimulatorLaunch() && (iosLaunchConfiguration.isDeployOnDevice()))
		{
			monitor.subTask(Messages.getString("IOSLaunchStatus.LaunchingAppOnSimulator"));
			IOSSimulatorLauncher launcher = new IOSSimulatorLauncher();
			launcher.launch((IMultiPlatformActionScriptProject) iosLaunchConfiguration.getProject(), appName,
					fSelectedDevice, monitor);
			monitor.worked(1);
		}
	}

	public void debuggerStoppedWaitingForConnection(IFlexLaunchConfiguration launchConfiguration,
			IProgressMonitor monitor, boolean connectionSucceeded) throws CoreException
	{
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());

		// Only a reserved USB port is released here, and only when the connection failed.
		// fDebugPort of -1 skips the release.
		if ((fDebugPort > 0) && !connectionSucceeded)
		{
			stopUsePortForLaunchURL(fDebugPort, iosLaunchConfiguration.getLaunchURL(LaunchMode.DEBUG, false), false);
		}
		if (iosLaunchConfiguration.isSimulatorLaunch() && (iosLaunchConfiguration.isDeployOnDevice())
				&& !monitor.isCanceled())
		{
			// After the simulator app was started and the launch was not canceled, the simulator
			// is brought to the foreground.
			AppleScriptRunner runner = new AppleScriptRunner("iOSSimulator_BringToFront.applescript", null);
			runner.run(false);
		}
		if (fPrompter != null)
		{
			// Sent only if debuggerWaitingForConnection stored a handler on this instance.
			fPrompter.handleStatus(IOSLaunchStatus.STOPPED_WAITING_FOR_DEBUGGER, fPackageInfo);
		}
	}

	private void startUsePortForLaunchURL(int debugPort, String url)
	{
		// Tells the shared debug launch listener that this port is now in use for the given launch
		// URL.
		IOSPlugin.getDebugLaunchListener().startUsePortForLaunchURL(debugPort, url);
	}

	private void stopUsePortForLaunchURL(int debugPort, String url, boolean shouldWaitBeforeReleasingPort)
	{
		// Releases the port held for the launch URL through the shared debug launch listener.
		IOSPlugin.getDebugLaunchListener().stopUsePortForLaunchURL(debugPort, url, false);
	}

	public IStatus validate(IFlexLaunchConfiguration launchConfiguration)
	{
		// A missing project gives OK. Otherwise the selected build target must have multi-platform
		// settings and a certificate path that resolves to an existing file.
		IOSLaunchConfiguration ioOsLaunchConfig = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) ioOsLaunchConfig.getProject();
		if (project != null)
		{
			IActionScriptBuildTargetSettings buildTargetSettings = 
				project.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform", getSelectedBuildTargetName(ioOsLaunchConfig));
			if( !(buildTargetSettings instanceof IMultiPlatformBuildTargetSettings)){
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.getString("IOSLaunchHandler.BuildTargetNotFound"));
			}
			IMultiPlatformBuildTargetSettings mpBuildTargetSettings = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
			IPath certificatePath = mpBuildTargetSettings.getCertificatePath();
			certificatePath = CertificateManager.resolvePath(certificatePath, project);
			if (certificatePath == null || certificatePath.isEmpty())
			{
				// Both certificate errors use code 21 under the iOS plugin id; a missing path and
				// a missing file differ only in message.
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", 21, Messages.getString("IOSLaunchHandler.CertificateNotFound"), null);
			}
			else if (!certificatePath.toFile().exists())
			{
				return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", 21, Messages.format(
						"IOSLaunchHandler.CertificateNotExist", certificatePath.toString()), null);
			}
		}
		return Status.OK_STATUS;
	}

	public int getDebugPort()
	{
		// Holds -1 unless a USB debug launch reserved a port.
		return fDebugPort;
	}

	private int getFreeDebugPort()
	{
		// Ports are handed out by the shared debug launch listener, which later tracks forwarders
		// and launch URLs by the same number.
		return IOSPlugin.getDebugLaunchListener().getFreeDebugPort();
	}

	@Override
	public abstract IIOSDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor)
			throws CoreException;

	/**
	 * Subclasses choose the device for the launch; returning null makes preLaunchCheck fail.
	 */
	public abstract IIOSDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor)
			throws CoreException;

	public boolean isDebugConnectionReversed()
	{
		return false;
	}

	public String getId()
	{
		return null;
	}

	public String getName()
	{
		return null;
	}

	/**
	 * Builds a packager without a password prompt or native extension check and lets
	 * processCommands append the packaging parameters to the list. Failures are logged, and
	 * whatever was collected, possibly nothing, is returned.
	 */
	public ArrayList<ILaunchParameter> getLaunchParameters(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, boolean provideNonPresentValuesAlso)
	{
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());
		ArrayList<ILaunchParameter> parameters = new ArrayList<ILaunchParameter>();
		try
		{
			IOSLaunchParameters launchParameters = getLaunchParametersInternal(iosLaunchConfiguration, launchMode,
					new NullProgressMonitor());
			IPAPackager packager = new IPAPackager();
			// Uses fSelectedDevice as left by an earlier preLaunchCheck, which may be null when no
			// launch has run yet.
			initializePackager(packager, launchParameters, IOSDeployer.getPlatformSDK(fSelectedDevice), false, false, new NullProgressMonitor());
			packager.processCommands(null, null, null, parameters, null);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage());

		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage());

		}
		return parameters;
	}

	public String getCommandString(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode,
			ILaunchParameter[] standardParameters, INewLaunchParameter[] addedParameters,
			ILaunchParameter[] modifedParameters)
	{
		IOSLaunchConfiguration iosLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration
				.getLaunchConfiguration());
		try
		{
			IOSLaunchParameters launchParameters = getLaunchParametersInternal(iosLaunchConfiguration, launchMode,
					new NullProgressMonitor());
			IPAPackager packager = new IPAPackager();
			initializePackager(packager, launchParameters, IOSDeployer.getPlatformSDK(fSelectedDevice), false, false, new NullProgressMonitor());
			AIRPackageParameterModificationHandler modHandler = null;
			// When the caller supplies neither array, the modifications saved in the project for
			// the selected iOS build target are used. Otherwise the supplied arrays are used.
			if(modifedParameters == null && addedParameters == null)
			{
				modHandler = AIRPackageParameterModificationHelper.getModificationPackageHandler(launchConfiguration.getProject(),"com.adobe.flexide.multiplatform.ios.platform", getSelectedBuildTargetName(iosLaunchConfiguration), ILaunchParameter.ParameterType.PACKAGING);
			}
			else
			{
				modHandler = AIRPackageParameterModificationHelper.getModificationPackageHandler((ILaunchParameter[]) addedParameters, modifedParameters);
			}
			return packager.getCommandString(modHandler);
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage());
			// Returns an empty command string when setup fails; the error is only logged.
			return "";
		}
	}

	public boolean isAdditionalParameterSupported()
	{
		// Returns true in this class, which allows added packaging parameters for iOS launches.
		return true;
	}

	/**
	 * Re calculate the app name in case of modification package
	 * 
	 * @param launchParameters
	 * @throws CoreException
	 */
	protected void recalculateAppName(IOSLaunchParameters launchParameters) throws CoreException
	{
		// Only launches packaged through modified parameters can have a different descriptor.
		// Without the helper, the app name from launch stays.
		if (modificationPackageHelper != null)
		{
			File originalFile = launchParameters.getLaunchAppXml().getFullPath().toFile();
			File modifiedAppXMl = getModifiedFile("APP_DESCRIPTOR", originalFile,
					modificationPackageHelper);
			
			// The id is reloaded only when the modified descriptor differs from the original,
			// avoiding a second parse of the same XML.
			if (isFileDifferent(modifiedAppXMl, originalFile))
			{
				Path abosultePath = getAppXMLAbsolutePath(launchParameters.getProject(), modifiedAppXMl);
				reInitializeAppName(abosultePath);
			}
		}
	}

	/**
	 * re initialize the App Name
	 */
	protected void reInitializeAppName(IPath appXMlFilePath) 
	{
		// Requires fPackageInfo to exist, which holds only after getLaunchParametersInternal has
		// run; both the field and the package info get the id.
		appName = ApolloProjectCore.getAppXMLModel(appXMlFilePath).getAppId();
		fPackageInfo.setAppName(appName);
	}
	
	
	/**
	 * Check if the SDK version specified in the build path is less than the
	 * required version
	 * 
	 * @param iosLaunchConfiguration
	 * @param requriedVersion
	 * @return
	 */
	protected boolean isAIRSdkVersionLess(IOSLaunchConfiguration iosLaunchConfiguration, Version requriedVersion)
	{
		// Only the project from the configuration is used for the version comparison, through the
		// inherited project-based overload.
		IActionScriptProject project = iosLaunchConfiguration.getProject();
		return isAIRSdkVersionLess(project, requriedVersion);
		
	}
}
