/*
 * Packages, installs and starts an Android application on a device through ADB, for run and debug
 * launches. preLaunchCheck starts the ADB server, asks the subclass for a device through
 * getDevice, and decides whether the device runtime must be installed or upgraded. launch then
 * builds the launch parameters, rebuilds the APK only when the cached package record or file
 * timestamps call for it, installs the runtime if flagged, and deploys the application. In debug
 * mode, the debugger callbacks forward the USB port and start the application. The fields
 * selectedDevice, applicationId, shouldUpgradeRuntime and fDebugPort carry state between these
 * calls, so preLaunchCheck has to run before launch, and launch before the debugger callbacks.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus;
import com.adobe.flexide.launching.multiplatform.MultiPlatformPackageType;
import com.adobe.flexide.launching.multiplatform.RuntimeVersionInfo;
import com.adobe.flexide.launching.multiplatform.launchhandlers.AbstractMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformLaunchHelper;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.internal.ADBServer;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import flash.tools.debugger.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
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

public abstract class ADBLaunchHandler extends AbstractMultiPlatformLaunchHandler
{
    /**
     * Set by getDevice in preLaunchCheck. It supplies the emulator flag for packaging, the target
     * for runtime and application deployment, and the device for port forwarding.
     */
    protected IAndroidDevice selectedDevice;

    /**
     * Unique application id taken from the launch descriptor's id through AndroidPlatformManager.
     * It is recomputed after the descriptor is modified, so that deployment and launching use the
     * id that was actually packaged.
     */
    protected String applicationId;
    
    /**
     * First set from the version comparison in validateAIRRuntimeOnDevice, then replaced by the
     * user's answer when a prompter exists. When true, launch installs the runtime before
     * deploying the application.
     */
    protected boolean shouldUpgradeRuntime;
    
    /**
     * -1 means debugging connects to the host address (wireless). A positive value is a port
     * reserved for USB debugging that gets forwarded to the device. In run mode it keeps whatever
     * value was left from earlier calls.
     */
    protected int fDebugPort;
    
    @Override
    public boolean isLaunchOnDevice()
    {
        return true;
    }
    
    @Override
    public boolean isEnabledForLaunchMode(String mode)
    {
        // Any other mode identifier, such as profiling, is rejected.
        if (mode.equals(LaunchMode.RUN.getModeIdentifier()) || mode.equals(LaunchMode.DEBUG.getModeIdentifier()))
            return true;
        return false;
    }
    
    @Override
    public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode,
                                  IProgressMonitor monitor) throws CoreException
    {
        // A null monitor is replaced so that every later subTask, worked and isCanceled call can
        // skip null checks.
        if (monitor == null)
            monitor = new NullProgressMonitor();
        
        AndroidLaunchConfiguration androidLaunchConfiguration = new AndroidLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
        
        // The ADB server is started before any device is determined.
        ADBServer.startServer((IMultiPlatformActionScriptProject)androidLaunchConfiguration.getProject(), monitor);
        
        if (launchMode.equals(LaunchMode.DEBUG))
        {
            // Clears a port left over from a previous debug launch. getLaunchParametersInternal
            // assigns a fresh port only for USB debugging, so wireless debugging keeps -1 and
            // packages the host address instead.
            fDebugPort = -1;
            if (androidLaunchConfiguration.getDeviceDebuggingMethod() == AndroidDeviceDebuggingMethod.WIFI_DEBUGGING)
            {
                // Wireless android device debugging is only possible if android application is already pre-installed on the target device.
                if (!androidLaunchConfiguration.isDeployOnDevice())
                {
                    // Returns early without choosing a device or validating the runtime, so
                    // selectedDevice keeps whatever value it already had.
                    return true;
                }
            }
        }
        
        IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)launchConfiguration.getProject();
        monitor.subTask(Messages.getString("ADBLaunchHandler.DetermineDevice"));
        selectedDevice = getDevice(project, monitor);
        // A null device from the subclass aborts the launch.
        if (selectedDevice == null)
            return false;
        monitor.worked(1);
        if (monitor.isCanceled())
            return false;
        // The device runtime is checked only when the application will be installed on the device.
        if (androidLaunchConfiguration.isDeployOnDevice())
        {
            monitor.subTask(Messages.getString("ADBLaunchHandler.ValidatingRuntime"));
            
            if (!validateAIRRuntimeOnDevice(selectedDevice, project))
                return false;
        }
        monitor.worked(1);
        return true;
    }
    
    /**
     * Returns false only when the runtime is missing and the user declines to install it. A
     * declined upgrade still lets the launch continue with the existing runtime.
     */
    private boolean validateAIRRuntimeOnDevice(IAndroidDevice device, IMultiPlatformActionScriptProject project)
    {
        Version projectRuntimeVersion = project.getProjectSettings().getFlexSDK().getFullAirVersion();
        // Compares the project SDK's full runtime version with the version the device reports.
        // shouldInstallAIR decides whether installation is needed.
        shouldUpgradeRuntime = MultiPlatformLaunchManager.shouldInstallAIR(projectRuntimeVersion, device.getAIRVersion());
        try
        {
            if(!shouldUpgradeRuntime)
                return true;
                
            IStatus launchStatus;
            // A null device version means no runtime is present, so the prompt offers an install
            // rather than an upgrade.
            if (device.getAIRVersion() == null)
                launchStatus = MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME;
            else
                launchStatus = MultiPlatformLaunchStatus.UPGRADE_AIR_RUNTIME;
                
            IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(launchStatus);
            // Without a registered handler there is no prompt, and shouldUpgradeRuntime keeps the
            // value from the version comparison.
            if (prompter == null)
                return true;

            RuntimeVersionInfo runtimeVersionObject = new RuntimeVersionInfo();
            // selectedDevice is the same device passed in by preLaunchCheck, the only caller.
            if (selectedDevice != null)
                 runtimeVersionObject.setIsEmulator(selectedDevice.isEmulator());
            else 
                 runtimeVersionObject.setIsEmulator(false);

            runtimeVersionObject.setRuntimeVersion(projectRuntimeVersion);
            // The prompter's Boolean answer replaces the comparison result, so a refusal stops
            // launch from deploying the runtime.
            shouldUpgradeRuntime = (Boolean) prompter.handleStatus(launchStatus, runtimeVersionObject);
            if (launchStatus == MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME)
            {
                if (!shouldUpgradeRuntime)
                    return false;
            }
        }
        catch (Exception ex)
        {
        }
        // Also reached after any exception in the block above, including a non-Boolean answer from
        // the prompter; shouldUpgradeRuntime then keeps its last assigned value.
        return true;
    }
    
    @Override
    public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch,
                          IProgressMonitor monitor) throws CoreException
    {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        
        AndroidLaunchConfiguration androidLaunchConfiguration = new AndroidLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
        // Besides building the parameters, this call sets applicationId from the launch descriptor
        // and, for USB debugging, reserves fDebugPort.
        ADBLaunchParameters launchParameters = getLaunchParametersInternal(androidLaunchConfiguration, launchMode, monitor);
        
        // Throws a CoreException when the launch descriptor leaves the Android internet permission
        // disabled.
        if (launchMode.equals(LaunchMode.DEBUG))
           validateInternetPermission(launchParameters.getProject(), launchParameters.getLaunchAppXml());
            
            
        // Apply the application ID modified in the launch configuration to the launch app.xml.
        MultiPlatformLaunchHelper.applyModifiedAppIdToLaunchAppXML(launchParameters.getProject(),
                                                                   androidLaunchConfiguration.getModifiedAppId(androidLaunchConfiguration.getApplication().getProjectRelativePath().toOSString()),
                                                                   launchParameters.getLaunchAppXml());
        // Re-reads the application id because the line above may have written a different id into
        // the launch descriptor.
        reInitializeAppName(launchParameters.getProject(), launchParameters.getLaunchAppXml().getLocation());
        
        // Compares the cached package record for the destination with the current mode, port and
        // build targets, and the APK timestamp with the packaged files.
        if (isPackagingNecessary(launchParameters.getDestination(), launchParameters.getFilesToPackage(), launchMode, fDebugPort, launchParameters.getLaunchConfigBuildTargetName(), launchParameters.getSelectedBuildTargetName()))
        {
            monitor.subTask(Messages.getString("ADBLaunchHandler.PackagingInfo"));
            doPackage(launchConfiguration, launchParameters, monitor);
            monitor.worked(1);
        }
        
        // Cancellation during packaging, including a declined packaging-details check, stops the
        // launch before anything is installed.
        if (monitor.isCanceled())
            return null;
        
        if (shouldUpgradeRuntime)
        {
            monitor.subTask(selectedDevice.getAIRVersion() != null ? Messages.getString("ADBLaunchHandler.UpgradingAdobeAIR") : Messages.getString("ADBLaunchHandler.InstallingAdobeAIR"));
            doDeployRuntime(launchParameters.getProject(), selectedDevice, monitor);
            monitor.worked(1);
        }
        
        if (monitor.isCanceled())
            return null;
        
        // Without deployment the launch ends once packaging is done; this handler always returns a
        // null Session.
        if (!androidLaunchConfiguration.isDeployOnDevice())
            return null;
        
        monitor.subTask(Messages.getString("ADBLaunchHandler.DeployingApplication"));
        
        // Deployment uses the path returned by getModifiedDestingation rather than the raw package
        // destination.
        IPath modDestination = getModifiedDestingation(launchParameters.getDestination());
        
        // Check if the ID has changed through a modified application descriptor used for packaging.
        recalculateAppId(launchParameters);
        

        
        // In run mode doDeploy also starts the application. In debug mode, starting is left to
        // debuggerWaitingForConnection, after the port has been forwarded.
        doDeploy(launchParameters.getProject(), modDestination, launchMode, applicationId, selectedDevice,  androidLaunchConfiguration.isClearApplicationData(), monitor);
        monitor.worked(1);

        return null;
    }
    
    private void doPackage(IFlexLaunchConfiguration launchConfiguration, ADBLaunchParameters launchParameters, IProgressMonitor monitor) throws CoreException
    {
        ILaunchParameter[] addedParameters = this.getAddedParameters(launchConfiguration);
        ILaunchParameter[] modifiedParameters = this.getModifiedParameters(launchConfiguration);
        
		// Stored in the inherited field so that recalculateAppId can later find the modified
		// application descriptor used for packaging.
		modificationPackageHelper = this.getModificationPackageHandler(addedParameters, modifiedParameters);
		
        IAPKPackager packager = getSDKDependantAPKPackager(launchParameters);        
        
        // true asks applyPackagingDetails to run its native-extension check, which the
        // parameter-listing paths skip.
        initialisePackager(packager, launchParameters, monitor, true);
        
        boolean errorMessagePresent = false;
        Exception excObj = null;
        String message = null;

        ArrayList<String> errors = new ArrayList<String>();
        try
        {
            // With a modification handler, packaging applies the parameters the user added or
            // changed in the launch configuration; otherwise the packager runs with its standard
            // parameters.
            if(modificationPackageHelper != null)
                errors = modificationPackageHelper.handleModifiedPackaging(packager);
            else
                errors = packager.create();
        }
        catch (Exception ex)
        {
            errorMessagePresent = true;
            message = Messages.format("ADBLaunchHandler.PackagingFailed", ex.getLocalizedMessage());
            excObj = ex;
        }
        
        // A cancelled monitor returns without throwing and without recording the package type.
        if (monitor.isCanceled())
            return;
        
        // Each error line is prefixed with the line separator, so errors "a" and "b" with "\n"
        // give "\na\nb". The text becomes the cause's message, while the main message has an empty
        // detail.
        if (errors.size() > 0)
        {
        	String errorMsg = "";
			for (String error : errors) {
				errorMsg+= System.getProperty( "line.separator" )+ error;
			}
            errorMessagePresent = true;
            message = Messages.format("ADBLaunchHandler.PackagingFailed", "");
            excObj = new Exception(errorMsg);
        }
        else
        {
            // Records the mode, port and build targets for this destination; isPackagingNecessary
            // compares against this record on the next launch.
            MultiPlatformPackageType packageType = new MultiPlatformPackageType();
            packageType.setDebugPort(fDebugPort);
            packageType.setLaunchMode(launchParameters.getLaunchMode());
            packageType.setSelectedBuildTargetName(launchParameters.getSelectedBuildTargetName());
            packageType.setLaunchConfigBuildTargetName(launchParameters.getLaunchConfigBuildTargetName());
            MultiPlatformLaunchManager.getManager().setPackageType(launchParameters.getDestination(), packageType);
        }
        
        // The exception and the error list share this single throw; the cause is the caught
        // exception or the one built from the error text.
        if (errorMessagePresent)
            throw AndroidPlugin.createCoreException(message, excObj);
    }
    

	/**
	 * Asks the project's SDK for an IAPKPackager implementation that requires the AIR feature. A
	 * failure is logged and rethrown as a CoreException with a packager-not-found message.
	 */
	private IAPKPackager getSDKDependantAPKPackager(ADBLaunchParameters launchParameters) throws CoreException {
		IAPKPackager packager;
        try
        {
            IFlexSDK flexSDK = launchParameters.getProject().getProjectSettings().getFlexSDK();
            packager = (IAPKPackager)flexSDK.createSDKDependentImplementation(IAPKPackager.class, null, new FlexSDKFeature[] {FlexSDKFeature.AIR});
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.APKPackagerNotFound"), e);
        }
		return packager;
	}
	
	private void initialisePackager(IAPKPackager packager, ADBLaunchParameters launchParameters, IProgressMonitor monitor, boolean nativeExtensionCheckNeeded) throws CoreException
	{        
        IPath destination = launchParameters.getDestination();
        IFile[] filesToPackage = launchParameters.getFilesToPackage();
        IFile lauchAppXMl = launchParameters.getLaunchAppXml();
        
        // The project's output folder is passed as the container the packager works from.
        IPath packageFileContainer = launchParameters.getProject().getOutputContainer().getLocation();
        
        packager.init(destination, filesToPackage, lauchAppXMl, packageFileContainer, launchParameters.getProject());
        // Launch packages are always signed with the debug certificate bundled in this plugin,
        // using its fixed password.
        packager.setCertificate(getDebugCertificate());
        packager.setCertificatePassword("debug");
        packager.setDebug(launchParameters.getLaunchMode().equals(LaunchMode.DEBUG));
        packager.setProgressMonitor(monitor);
        
       // The emulator flag is set only when a device has already been chosen.
       if (selectedDevice!= null)
            packager.setEmulator(selectedDevice.isEmulator());

        // Native extensions come from the folder for the selected build target, when one exists.
        IPath aneFolder = getANEFolder(launchParameters.getProject(), "com.adobe.flexide.multiplatform.android.platform", launchParameters.getSelectedBuildTargetName());
        if (aneFolder != null)
        packager.setExtensionDir(new File(aneFolder.toOSString()));
        
        // When the details check declines, the monitor is cancelled and the debug port or host is
        // never set; callers detect this through isCanceled.
        boolean proceed = applyPackagingDetails(launchParameters.getProject(), lauchAppXMl, "com.adobe.flexide.multiplatform.android.platform", launchParameters.getLaunchConfigBuildTargetName(), launchParameters.getSelectedBuildTargetName(), nativeExtensionCheckNeeded);
        if (!proceed)
        {
            monitor.setCanceled(true);
            return;
        }

        if (launchParameters.getLaunchMode().equals(LaunchMode.DEBUG))
        {
            // A reserved USB port is compiled into the package. With -1, the package instead
            // carries the host address the device should connect back to.
            if (fDebugPort != -1)
            	packager.setDebugPort(fDebugPort);
            else
            	packager.setDebugHost(getDebugHost());
        }
	}

    
    /**
     * Gathers everything a packaging or deployment step needs and stores it in a fresh
     * ADBLaunchParameters. As side effects it updates applicationId and, for USB debugging,
     * fDebugPort.
     */
    private ADBLaunchParameters getLaunchParametersInternal(AndroidLaunchConfiguration androidLaunchConfiguration, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
    {
        ADBLaunchParameters launchParamters = new ADBLaunchParameters();
        launchParamters.setIsSimulatorLaunch(false);
        launchParamters.setLaunchMode(launchMode);
        
        IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)androidLaunchConfiguration.getProject();
        launchParamters.setProject(project);
        
        IFile application = androidLaunchConfiguration.getApplication();
        launchParamters.setApplication(application);
        
        IPath srcRelativeAppPath = project.makeSourceRelativePath(application);
        // The descriptor is chosen per launch mode for the application's source-relative path
        // inside the output container.
        IFile appXml = ((IAIRBasedProject)project).getLaunchApplicationXml(launchMode, srcRelativeAppPath, project.getOutputContainer());
        launchParamters.setLaunchAppXml(appXml);
        
        // When the descriptor is missing, applicationId keeps its previous value.
        if (appXml != null && appXml.exists())
            applicationId = AndroidPlatformManager.getManager().getUniqueApplicationId(project, ApolloProjectCore.getAppXMLModel(appXml.getLocation()).getAppId());

        
        if (launchMode.equals(LaunchMode.DEBUG))
        {
            if (androidLaunchConfiguration.getDeviceDebuggingMethod() == AndroidDeviceDebuggingMethod.USB_DEBUGGING)
                fDebugPort = getFreeDebugPort();
        }
        
        String selectedBuildTargetName = getSelectedBuildTargetName(androidLaunchConfiguration);
        String launchConfigBuildTargetName = getLaunchConfigBuildTargetName(androidLaunchConfiguration);
        launchParamters.setSelectedBuildTargetName(selectedBuildTargetName);
        launchParamters.setLaunchConfigBuildTargetName(launchConfigBuildTargetName);
        
        // When the output container is absent, the files to package and the destination are never
        // set on the parameters.
        if (project.getOutputContainer() != null && project.getOutputContainer().exists())
        {
        IFile[] filesToPackage = ((IAIRBasedProject)project).getFilesForPackaging("com.adobe.flexide.multiplatform.android.platform", selectedBuildTargetName, srcRelativeAppPath, project.getOutputContainer());
        filesToPackage = getAllFilesToPackage(project, filesToPackage, isLaunchOnDevice());
        launchParamters.setFilesToPackage(filesToPackage);
        
        IPath outputFolder = project.getOutputContainer().getLocation();
        // For an application at /Proj/src/Main.mxml, removing the extension and adding apk gives
        // last segment Main.apk, so the destination is <output folder>/Main.apk.
        IPath destination = outputFolder.append(application.getFullPath().removeFileExtension().addFileExtension("apk").lastSegment());
        launchParamters.setDestination(destination);
        }
        
        return launchParamters;
    }
    
    /**
     * Reads the descriptor into an ApplicationXMLModel, lets AndroidPlatformManager fill copies of
     * the platform's permission entries from it, and looks for the entry whose ids include the
     * internet permission. A disabled entry makes the finally block throw.
     */
    private void validateInternetPermission(IMultiPlatformActionScriptProject project, IFile appXml) throws CoreException
    {
    	boolean valid = true;
        try
        {
            FileInputStream stream = new FileInputStream(appXml.getLocation().toFile()); 
            try
            {
            	ApplicationXMLModel model = new ApplicationXMLModel(stream);

            
	            List<IPlatformPermissions> permissions = MultiPlatformPlugin.getDefault().getPlatformPermissions("com.adobe.flexide.multiplatform.android.platform");
	            if(permissions != null)
	            {
	            	// readPermissions works on clones, so the list held by MultiPlatformPlugin
	            	// keeps its original enabled flags.
	            	List<IPlatformPermissions> tempPermissions = new ArrayList<IPlatformPermissions>(permissions.size());

		            for(IPlatformPermissions original: permissions)
		            	tempPermissions.add(original.clone());
		            
		            IStatus status = AndroidPlatformManager.getManager().readPermissions(model, tempPermissions);
		            if(status.isOK())
		            {
		            	for(IPlatformPermissions permission: tempPermissions)
		            	{
		            		for(String id: permission.getPermissionIDs())
		            		{
		            			// The break leaves only the inner id loop; the outer loop goes on
		            			// through the remaining permission entries.
		            			if("android.permission.INTERNET".equals(id))
		            			{
		            				valid = permission.isEnabled();
		            				break;
		            			}
		            		}
		            	}
		            }
	            }
            }
            
            finally
            {
            	// The stream is closed even when parsing or reading the permissions fails.
            	stream.close();
            }
        }
        catch (Exception ex)
        {
        	// A descriptor that cannot be read or parsed ends the check here; the outer finally
        	// still runs before the method returns.
        	return;
        }
        finally
        {
        	if(!valid)
        		throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.InternetPermissionRequired", appXml.getName()), null);
        }
    }
    
    
    private int getFreeDebugPort()
    {
        // The debug launch listener hands out the port, and is also where ports are tied to launch
        // URLs later.
        return AndroidPlugin.getDebugLaunchListener().getFreeDebugPort();
    }
    
    /**
     * Picks the emulator or device runtime package from the project SDK's location and installs it
     * under the runtime's fixed package id, with the clear-data flag set.
     */
    private void doDeployRuntime(IMultiPlatformActionScriptProject project, IAndroidDevice device, IProgressMonitor monitor) throws CoreException
    {
        IPath runtimePath;
        if (device.isEmulator())
            runtimePath = project.getProjectSettings().getFlexSDK().getLocation().append("/runtimes/air/android/emulator/Runtime.apk");
        else
            runtimePath = project.getProjectSettings().getFlexSDK().getLocation().append("/runtimes/air/android/device/Runtime.apk");
        AndroidDeviceDeployer deployer = new AndroidDeviceDeployer(); 
        deployer.deploy(project, runtimePath, "com.adobe.air", device, true, monitor);
    }
    
    /**
     * Performs the same packaging steps as initialisePackager and doPackage combined, but from
     * explicit arguments. It uses no modification handler and sets no progress monitor on the
     * packager, and error lines go into the message with a null cause.
     */
    protected void doPackageOriginal(IActionScriptProject project, IFile appXml, IPath destination,  IFile[] filesToPackage, LaunchMode launchMode,String launchConfigBuildTargetName,String selectedbuildTargetName, int debugPort, IProgressMonitor monitor) throws CoreException
    {
        IAPKPackager packager;
        try
        {
            IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
            packager = (IAPKPackager)flexSDK.createSDKDependentImplementation(IAPKPackager.class, null, new FlexSDKFeature[] {FlexSDKFeature.AIR});
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.APKPackagerNotFound"), e);
        }
        packager.init(destination, filesToPackage, appXml, project.getOutputContainer().getLocation(), project);
        packager.setCertificate(getDebugCertificate());
        packager.setCertificatePassword("debug");
        packager.setDebug(launchMode.equals(LaunchMode.DEBUG));
        
        if (selectedDevice!= null)
            packager.setEmulator(selectedDevice.isEmulator());

        IPath aneFolder = getANEFolder(project, "com.adobe.flexide.multiplatform.android.platform", selectedbuildTargetName);
        if (aneFolder != null)
        packager.setExtensionDir(new File(aneFolder.toOSString()));
        
        boolean proceed = applyPackagingDetails(project, appXml, "com.adobe.flexide.multiplatform.android.platform", launchConfigBuildTargetName, selectedbuildTargetName, true);
        if (!proceed)
        {
            monitor.setCanceled(true);
            return;
        }
        if (launchMode.equals(LaunchMode.DEBUG))
        {
            if (debugPort != -1)
            	packager.setDebugPort(debugPort);
            else
            	packager.setDebugHost(getDebugHost());
        }
        boolean errorMessagePresent = false;
        Exception excObj = null;
        String message = null;

        ArrayList<String> errors = new ArrayList<String>();
        try
        {
            errors = packager.create();
            
        }
        catch (Exception ex)
        {
            errorMessagePresent = true;
            message = Messages.format("ADBLaunchHandler.PackagingFailed", ex.getLocalizedMessage());
            excObj = ex;
        }
        
        
        if (monitor.isCanceled())
            return;

        if (errors.size() > 0)
        {
        	String errorMsg = "";
			for (String error : errors) {
				errorMsg+= System.getProperty( "line.separator" )+ error;
			}
            errorMessagePresent = true;
            message = Messages.format("ADBLaunchHandler.PackagingFailed", errorMsg);
            excObj = null;
        }
        else
        {
            MultiPlatformPackageType packageType = new MultiPlatformPackageType();
            packageType.setDebugPort(debugPort);
            packageType.setLaunchMode(launchMode);
            packageType.setSelectedBuildTargetName(selectedbuildTargetName);
            packageType.setLaunchConfigBuildTargetName(launchConfigBuildTargetName);
            MultiPlatformLaunchManager.getManager().setPackageType(destination, packageType);
        }
        
        if (errorMessagePresent)
            throw AndroidPlugin.createCoreException(message, excObj);

    }
    
    /**
     * Returns true at the first mismatch in this order: no cached record, different launch mode,
     * different debug port, different launch-config build target, different selected build target
     * (both compared ignoring case), missing APK, or any packaged file newer than the APK. For
     * example, a record saved in RUN mode forces repackaging for DEBUG.
     */
    private boolean isPackagingNecessary(IPath destination, IFile[] filesToPackage, LaunchMode launchMode, int debugPort, String launchConfigBuildTargetName,
                                         String selectedBuildTargetName)
    {
        MultiPlatformPackageType packageType = (MultiPlatformPackageType)MultiPlatformLaunchManager.getManager().getPackageType(destination);
        
        if (packageType == null)
            return true;
        
        LaunchMode mode = packageType.getLaunchMode();
        if (mode == null || !launchMode.equals(mode))
            return true;

        if (debugPort != packageType.getDebugPort())
            return true;

        if (!launchConfigBuildTargetName.equalsIgnoreCase(packageType.getLaunchConfigBuildTargetName()))
        	return true;
        
        if (!selectedBuildTargetName.equalsIgnoreCase(packageType.getSelectedBuildTargetName()))
            return true;

        File existingPackage = destination.toFile();
        if (!existingPackage.exists())
            return true;

        long lastModified = existingPackage.lastModified();
        for (IFile resource : filesToPackage)
        {
            // An APK modified at 1000 with a packaged file stamped 1500 gets rebuilt; equal
            // timestamps do not trigger a rebuild.
            if (lastModified < resource.getLocalTimeStamp())
                return true;
        }
        
        return false;
    }
    
    /**
     * Installs the package on the device first; when the install is cancelled, nothing is started.
     */
    private void doDeploy(IMultiPlatformActionScriptProject project, IPath application, LaunchMode launchMode, String appId, IDevice device, boolean clearAppData, IProgressMonitor monitor) throws CoreException
    {
        new AndroidDeviceDeployer().deploy(project, application, appId, device, clearAppData, monitor);
        if (monitor.isCanceled())
            return;
        // Only run mode starts the application here; debug mode starts it in
        // debuggerWaitingForConnection.
        if (launchMode == LaunchMode.RUN)
            new AndroidApplicationLauncher().launch(project, appId, device, monitor);
    }
    
    private IPath getDebugCertificate() throws CoreException
    {
        try
        {
            URL entry = AndroidPlugin.getDefault().getBundle().getEntry("/resources/debug-certificate-android.p12");
            // FileLocator.toFileURL turns the bundle entry into a file URL, extracting it to disk
            // when the bundle is packed, so the packager gets a real file system path.
            URL url = FileLocator.toFileURL(entry);
            String outputPath = url.getPath();
            return new Path(outputPath);
        }
        catch (IOException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.DebugCertificateRetrievalFailed"), e);
        }
    }
    
    /**
     * Prefers the address of the preferred network interface and falls back to the local host
     * address. Returns null when neither can be resolved.
     */
    private String getDebugHost()
    {
        NetworkInterface netint = MultiPlatformNetworkUtils.getPreferredNetworkInterface();
        if (netint != null)
        {
            InetAddress address = MultiPlatformNetworkUtils.getPreferredInetAddressForNetworkInterface(netint);
            if (address != null)
                return address.getHostAddress();
        }
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * For USB debugging, forwards the same port number on host and device, then ties that port to
     * the debug launch URL. It then starts the application unless this is wireless debugging
     * without deployment.
     */
    @Override
    public void debuggerWaitingForConnection(IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor) throws CoreException
    {
        AndroidLaunchConfiguration androidLaunchConfiguration = new AndroidLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
        if (fDebugPort > 0)
        {
            new AndroidPortForwarder(((IMultiPlatformActionScriptProject)launchConfiguration.getProject()), fDebugPort,  fDebugPort, selectedDevice).forwardPort(monitor);
            startUsePortForLaunchURL(fDebugPort, androidLaunchConfiguration.getLaunchURL(LaunchMode.DEBUG, false));
        }
        if (androidLaunchConfiguration.isDeployOnDevice() || androidLaunchConfiguration.getDeviceDebuggingMethod() != AndroidDeviceDebuggingMethod.WIFI_DEBUGGING)
            new AndroidApplicationLauncher().launch((IMultiPlatformActionScriptProject)launchConfiguration.getProject(), applicationId, selectedDevice, monitor);
    }
    
    @Override
    public void debuggerStoppedWaitingForConnection(IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor, boolean connectionSucceeded) throws CoreException
    {
        // The port-to-URL association is dropped only when the debugger failed to connect; a
        // successful session keeps it.
        if (fDebugPort > 0 && !connectionSucceeded)
            stopUsePortForLaunchURL(fDebugPort, launchConfiguration.getLaunchURL(LaunchMode.DEBUG, false));
    }
    
    private void startUsePortForLaunchURL(int debugPort, String launchURL)
    {
        AndroidPlugin.getDebugLaunchListener().startUsePortForLaunchURL(debugPort, launchURL);
    }
    
    private void stopUsePortForLaunchURL(int debugPort, String launchURL)
    {
        AndroidPlugin.getDebugLaunchListener().stopUsePortForLaunchURL(debugPort, launchURL);
    }
    
    @Override
    public IStatus validate(IFlexLaunchConfiguration launchConfiguration) {
       return Status.OK_STATUS;
    }
    
    /**
     * Subclasses choose the target device; returning null makes preLaunchCheck abort the launch.
     */
    public abstract IAndroidDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException;

    public int getDebugPort()
    {
        return fDebugPort;
    }

    public IDevice[] getDevices(IMultiPlatformActionScriptProject mpProject, IProgressMonitor monitor) throws CoreException {
        return null;
    }

    public boolean isDebugConnectionReversed() {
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

    @Override
    public boolean isAdditionalParameterSupported()
    {
        return true;
    }
    
    /**
     * Sets up a packager exactly as for a launch, without the native-extension check, and has it
     * add its standard parameters to the list. On IO or core errors, the failure is logged and
     * whatever was collected so far is returned.
     */
    @Override
    public ArrayList<ILaunchParameter> getLaunchParameters(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, boolean provideNonPresentValuesAlso)
    {
        AndroidLaunchConfiguration androidLaunchConfiguration = new AndroidLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
        ArrayList<ILaunchParameter> parameters = new ArrayList<ILaunchParameter>();
        
        try
        {
            ADBLaunchParameters launchParameters = getLaunchParametersInternal(androidLaunchConfiguration, launchMode, new NullProgressMonitor());
            IAPKPackager packager =  getSDKDependantAPKPackager(launchParameters);
            initialisePackager(packager, launchParameters, new NullProgressMonitor(), false);
            packager.processCommands(null, null, parameters, true, null);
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

    @Override
    public String getCommandString(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunchParameter[] standardParameters,
    							   INewLaunchParameter[] addedParameters, ILaunchParameter[] modifedParameters)
    {
        AndroidLaunchConfiguration androidLaunchConfiguration = new AndroidLaunchConfiguration(launchConfiguration.getLaunchConfiguration());

        try
        {
        	ADBLaunchParameters launchParameters = getLaunchParametersInternal(androidLaunchConfiguration, launchMode, new NullProgressMonitor());
        	IAPKPackager packager = getSDKDependantAPKPackager(launchParameters);
        	initialisePackager(packager, launchParameters, new NullProgressMonitor(), false);
        	
        	AIRPackageParameterModificationHandler modHandler = null;

        	// When no parameter arrays are supplied, the handler comes from the settings stored
        	// for the project's selected build target; otherwise it is built from the arrays
        	// passed in.
        	if(addedParameters==null && modifedParameters== null)
        		modHandler = AIRPackageParameterModificationHelper.getModificationPackageHandler(androidLaunchConfiguration.getProject(), "com.adobe.flexide.multiplatform.android.platform", 
        			  this.getSelectedBuildTargetName(androidLaunchConfiguration), ILaunchParameter.ParameterType.PACKAGING);
        	else 
        		modHandler = AIRPackageParameterModificationHelper.getModificationPackageHandler(standardParameters, addedParameters, modifedParameters);
        	
        	return packager.getCommandString(modHandler);
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage());
            // A failure is logged and yields an empty command string.
            return "";
        }
    }
    
    
    /**
     * Applies only when doPackage used a modification handler. If the packaged descriptor differs
     * from the launch descriptor, applicationId is re-read from the modified file so that
     * deployment targets the packaged id.
     */
    protected void recalculateAppId(ADBLaunchParameters launchParameters) throws CoreException
    {
        if(modificationPackageHelper!=null)
        {
            File originalFile = launchParameters.getLaunchAppXml().getFullPath().toFile();
            File modifiedAppXMl = this.getModifiedFile("APP_DESCRIPTOR", originalFile, modificationPackageHelper);
            if(isFileDifferent(modifiedAppXMl, originalFile))
            {
                Path absolutePath = getAppXMLAbsolutePath(launchParameters.getProject(), modifiedAppXMl);
                reInitializeAppName(launchParameters.getProject(), absolutePath);
            }
        }
    }
    
    protected void reInitializeAppName(IMultiPlatformActionScriptProject project, IPath appXMlFilePath) throws CoreException
    {
    	// AndroidPlatformManager turns the descriptor's id into the project's unique application
    	// id.
    	applicationId = AndroidPlatformManager.getManager().getUniqueApplicationId(project, ApolloProjectCore.getAppXMLModel(appXMlFilePath).getAppId());
    }
}
