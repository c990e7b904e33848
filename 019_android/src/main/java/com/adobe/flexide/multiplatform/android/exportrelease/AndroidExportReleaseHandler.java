/*
 * Prepares, packages and deploys a release build of an AIR project for Android. init must run
 * first: it reads the captive-runtime flag from a per-target project property, takes the
 * certificate path and download URL from the build target settings, lets the attribute map
 * override them, stores the certificate password and can validate it. doPackage then gets an
 * SDK-specific APK packager and configures it from that state through initPackager. It then edits
 * the application descriptor and creates the package, folding any errors into one status. doDeploy
 * finds attached devices and, for each one, validates it, installs or upgrades the AIR runtime
 * unless the runtime is bundled, installs the APK and launches it, collecting per-device failures
 * in a MultiStatus.
 */
package com.adobe.flexide.multiplatform.android.exportrelease;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.project.air.export.IPackager;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.devices.AndroidDeviceFinder;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.multiplatform.android.launching.AndroidApplicationLauncher;
import com.adobe.flexide.multiplatform.android.launching.AndroidDeviceDeployer;
import com.adobe.flexide.multiplatform.android.launching.AndroidLaunchStatus;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.MultiPlatformReducedSizePackageHandler;
import com.adobe.flexide.project.multiplatform.devices.DeviceStatus;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.osgi.framework.Version;

public class AndroidExportReleaseHandler implements IMultiPlatformExportReleaseHandler {
	
	/**
	 * Keys looked up in the attribute map passed to init; each is the lowercased platform name
	 * plus a suffix, e.g. "android.certificate".
	 */
	private static final String ATTR_CERTIFICATE        = "Android".toLowerCase() + ".certificate"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String ATTR_PASSWORD           = "Android".toLowerCase() + ".password"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String ATTR_AIR_DOWNLOAD_URL   = "Android".toLowerCase() + ".airdownloadurl"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String ATTR_INCLUDE_CAPTIVE_RUNTIME = "Android".toLowerCase() + ".includecaptiveruntime"; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Local name of the persistent project property; init appends the build target name so each
     * target keeps its own flag, e.g. target "release" reads "IncludeCaptiveRuntimerelease" under
     * qualifier "Android".
     */
    private static final String PROPERTY_INCLUDE_CAPTIVE_RUNTIME_KEY = "IncludeCaptiveRuntime"; //$NON-NLS-1$

	/**
	 * Signing certificate path resolved in init; it is also the key under which CertificateManager
	 * holds the password that initPackager later reads.
	 */
	private IPath fCertificate;
	/**
	 * Optional download URL, passed to the packager only when it is not blank.
	 */
	private String fAIRDownloadURL;
	/**
	 * Native extension folder for the current target, or null when no Android ANE handler is
	 * registered.
	 */
	private IPath fANEFolder = null;
	/**
	 * Target name from the last init call; getANEFolder, modifyAppXMLforPackaging and initPackager
	 * all depend on it, so init must come first.
	 */
	private String buildTargetName;
	/**
	 * When true the runtime is bundled into the APK and doDeploy skips installing the AIR runtime;
	 * false unless the property or the attribute map sets it.
	 */
	private boolean includeCaptiveRuntime;

	@Override
	public void init(IMultiPlatformActionScriptProject mpProject, HashMap<String, String> attributeMap, String buildTargetName, boolean validatePassword) throws CoreException {
        // Cleared so that a certificate from an earlier init cannot survive when neither the
        // settings nor the map supply one.
        fCertificate = null;
        this.buildTargetName = buildTargetName;
        
        try {
            // A failure to read the property is only logged, and the flag keeps its previous
            // value.
            QualifiedName PROPERTY_INCLUDE_CAPTIVE_RUNTIME_NEW = new QualifiedName("Android", PROPERTY_INCLUDE_CAPTIVE_RUNTIME_KEY + buildTargetName); //$NON-NLS-1$
            Object obj = mpProject.getProject().getPersistentProperty(PROPERTY_INCLUDE_CAPTIVE_RUNTIME_NEW);
            // Boolean.parseBoolean yields true only for "true" in any case; any other stored text
            // gives false.
            if (obj != null)
                includeCaptiveRuntime = Boolean.parseBoolean(obj.toString());
        } catch (CoreException ce) {
            GlobalLog.log(ce.getLocalizedMessage(), ce);
        }

        // The cast assumes the Android target settings implement IApolloBuildTargetSettings; when
        // there are none, only the map can supply the certificate and URL.
        IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings) mpProject.getProjectSettings().getBuildTargetSettings("com.adobe.flexide.multiplatform.android.platform", buildTargetName); //$NON-NLS-1$

        if (airSettings != null)
        {
            fCertificate = CertificateManager.resolvePath(airSettings.getCertificatePath(), mpProject);
            fAIRDownloadURL = airSettings.getStringSetting("airDownloadURL"); //$NON-NLS-1$
        }

        /* Settings specified via the command line override the ones in the project. */
        if (attributeMap != null) {

            // A certificate given in the map replaces the one from the project settings.
            if (attributeMap.containsKey(ATTR_CERTIFICATE)) {
                fCertificate = CertificateManager.getCertificatePath(attributeMap.get(ATTR_CERTIFICATE));
            }

            // Applies whether the certificate came from the settings or the map: once a map is
            // given, it must also carry the password.
            if (fCertificate != null) {

                // Resolved again because a path taken from the map may be relative to the project.
                fCertificate = CertificateManager.resolvePath(fCertificate, mpProject);

                if (!attributeMap.containsKey(ATTR_PASSWORD)) {
                    throw AndroidPlugin.createCoreException(Messages.format("AndroidExportReleaseHandler.noPassword", fCertificate.toOSString()), null); //$NON-NLS-1$
                }

                // Stored in the shared CertificateManager, where the validation below and
                // initPackager read it back by the same path.
                CertificateManager.getInstance().setCertificatePassword(fCertificate, attributeMap.get(ATTR_PASSWORD), false);
                
            }

            // new Boolean(String) parses the same way as parseBoolean, and the map value overrides
            // the stored property.
            if (attributeMap.containsKey(ATTR_INCLUDE_CAPTIVE_RUNTIME)) {
                includeCaptiveRuntime = new Boolean(attributeMap.get(ATTR_INCLUDE_CAPTIVE_RUNTIME)).booleanValue();
            }
            
            if (attributeMap.containsKey(ATTR_AIR_DOWNLOAD_URL)) {
                fAIRDownloadURL = (String) attributeMap.get(ATTR_AIR_DOWNLOAD_URL);
            }

        }

        // Without a certificate from settings or map, init stops here, before the extension folder
        // is resolved or the password is checked.
        if (fCertificate == null) {
            throw AndroidPlugin.createCoreException(Messages.getString("AndroidExportReleaseHandler.certificateRequired"), null); //$NON-NLS-1$
        }

        // Resolved after buildTargetName is set, because the lookup uses that name.
        fANEFolder = getANEFolder(mpProject);

        try {
            // Skipped when validatePassword is false; otherwise the password CertificateManager
            // holds for this path is checked against the certificate file.
            if (validatePassword && !CertificateManager.validatePassword(fCertificate.toFile(), CertificateManager.getInstance().getCertificatePassword(fCertificate))) {
                throw AndroidPlugin.createCoreException(Messages.format("AndroidExportReleaseHandler.invalidPassword", //$NON-NLS-1$
                        fCertificate.toOSString()), null);
            }
        } catch (GeneralSecurityException gse) {
            // Security and I/O failures are both logged and wrapped in the same message, keeping
            // the original cause.
            GlobalLog.log(null, gse);
            throw AndroidPlugin.createCoreException(Messages.format("AndroidExportReleaseHandler.errorValidatingPassword", //$NON-NLS-1$
                    fCertificate.toOSString()), gse);
        } catch (IOException ioe) {
            GlobalLog.log(null, ioe);
            throw AndroidPlugin.createCoreException(Messages.format("AndroidExportReleaseHandler.errorValidatingPassword", //$NON-NLS-1$
                    fCertificate.toOSString()), ioe);
        }
    }

    /**
     * Asks the Android ANE handler for the folder of the current build target, passing false
     * through unchanged; returns null when no handler exists.
     */
    private IPath getANEFolder(IActionScriptProject actionScriptProject) {
        IANEPackageHandler handler = ANEPackageHandler.getHandler().getPlatformANEHandlder("com.adobe.flexide.multiplatform.android.platform"); //$NON-NLS-1$
        if (handler != null)
        {
            return handler.getANEFolder(actionScriptProject, buildTargetName, false);
        }
        return null;
    }

    /**
     * Applies reduced-size packaging changes to the descriptor first, then lets the ANE handler
     * edit it; returns the handler's result, or -1 when there is no handler.
     */
    private int modifyAppXMLforPackaging(IActionScriptProject actionScriptProject, IFile appXML)
    {       
        handleReducedSizePackaging((IMultiPlatformActionScriptProject)actionScriptProject, appXML, buildTargetName);
        IANEPackageHandler handler = ANEPackageHandler.getHandler().getPlatformANEHandlder("com.adobe.flexide.multiplatform.android.platform"); //$NON-NLS-1$
        if (handler != null)
        {
            return handler.modifyAppXMLforPackaging(actionScriptProject, appXML, buildTargetName);
        }
        return -1;
    }

	public IStatus doPackage(IMultiPlatformActionScriptProject project, IPath destination, IFile application, IFile applicationXml,
			IPath outputFolder, IContainer outputContainer, IProgressMonitor monitor, AIRPackageParameterModificationHandler packageParameterModificationHandler) {

		// -100 marks that no error has been recorded; any other value becomes the severity of the
		// returned status.
		int severity = -100;
		String message = ""; //$NON-NLS-1$
		try {

			IAPKPackager packager = null;
			
			try {
			    // Without a packager nothing can be built, so a missing implementation returns an
			    // error status at once.
			    packager = getSDKBasedAPKPacakger(project);
			}
			catch (CoreException e)
			{
			    GlobalLog.log(e.getLocalizedMessage(), e);
			    return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", com.adobe.flexide.multiplatform.android.launching.Messages //$NON-NLS-1$
                .getString("ADBLaunchHandler.APKPackagerNotFound")); //$NON-NLS-1$
			}
			
			packager.setProgressMonitor(monitor);
			// The packager is an IAPKPackager, so initPackager takes its configuring branch and
			// applies the files, certificate, password and options that init set up.
			initPackager((IPackager)packager, project, destination, application, applicationXml, outputFolder, outputContainer);
			// The descriptor is edited after the packager is initialised but before create, so the
			// package is built from the edited descriptor.
			modifyAppXMLforPackaging(project, applicationXml);
			
			ArrayList<String> errors = new ArrayList<String>();
			try
			{
                // Any exception from create is caught and turned into an error status instead of
                // propagating; errors then stays an empty list.
                errors = createPackage(project, packager, packageParameterModificationHandler);
			}
			catch (Exception e)
			{
			    GlobalLog.log(e.getLocalizedMessage(), e);
			    severity = IStatus.ERROR;
			    message = com.adobe.flexide.multiplatform.android.launching.Messages.format("ADBLaunchHandler.PackagingFailed", e.getLocalizedMessage()); //$NON-NLS-1$
			}
			
			// Each error goes after a line separator, e.g. errors ["a", "b"] give "\na\nb" inside
			// the failure message.
			if (errors.size() > 0) {
				String errorMsg = ""; // aggregate all errors into one multi-line string //$NON-NLS-1$
				for (String error : errors) {
					errorMsg += System.getProperty("line.separator") + error; //$NON-NLS-1$
				}
				
				severity = IStatus.ERROR;
	            message = com.adobe.flexide.multiplatform.android.launching.Messages.format("ADBLaunchHandler.PackagingFailed", errorMsg); //$NON-NLS-1$
			}
		} catch (CoreException e) {
		    // Reached when initPackager throws.
		    GlobalLog.log(e.getLocalizedMessage(), e);
			severity = IStatus.ERROR;
			message = com.adobe.flexide.multiplatform.android.launching.Messages.format("ADBLaunchHandler.PackagingFailed", e.getLocalizedMessage()); //$NON-NLS-1$
        } finally {
            // Returning inside finally makes a cancelled monitor win over any error or OK result
            // and drops any exception still in flight.
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
        }
		// OK is returned only when no path set a severity.
		if (severity != -100)
			return new Status(severity, "com.adobe.flexide.multiplatform.android", message); //$NON-NLS-1$
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Asks the project's SDK for an IAPKPackager implementation that needs the AIR feature; the
	 * cast assumes the SDK returns that type.
	 */
	private IAPKPackager getSDKBasedAPKPacakger(IMultiPlatformActionScriptProject project) throws CoreException
	{
	    IAPKPackager packager = null;
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		Object createdObject = flexSDK.createSDKDependentImplementation(IAPKPackager.class, null ,new FlexSDKFeature[]{ FlexSDKFeature.AIR} );
		packager = (IAPKPackager)createdObject;
		return packager;
	}

	/**
	 * Configures a packager from the state init set up; only an IAPKPackager passed in gets
	 * configured, and other IPackager types are left as they are.
	 */
	public void initPackager(IPackager packagerPassed, IMultiPlatformActionScriptProject project, IPath destination, IFile application, IFile applicationXml,
            IPath outputFolder, IContainer outputContainer) throws CoreException {

        IAPKPackager packager = null;

        if (packagerPassed == null)
        {
            packager = getSDKBasedAPKPacakger(project);
        } 
        else if (packagerPassed instanceof IAPKPackager) {
            packager = (IAPKPackager) packagerPassed;
            
            // Gets the files to package for the Android target from the application's location and
            // the output container; the cast assumes the project is an IAIRBasedProject.
            IFile[] filesForPackaging = ((IAIRBasedProject)project).getFilesForPackaging("com.adobe.flexide.multiplatform.android.platform", buildTargetName,  //$NON-NLS-1$
                    application.getLocation(), outputContainer);
                    
            // The output folder is made absolute before the packager sees it.
            packager.init(destination, filesForPackaging, applicationXml, outputFolder.makeAbsolute(), project);
            packager.setCertificate(fCertificate);
            packager.setCertificatePassword(CertificateManager.getInstance().getCertificatePassword(fCertificate));
            // Release export, so debug is always off here.
            packager.setDebug(false);
            packager.setIncludeCaptiveRuntime(includeCaptiveRuntime);
            
            // The extension directory is set only when init found an ANE folder.
            if (fANEFolder != null)
                packager.setExtensionDir(new File(fANEFolder.toOSString()));

            // A URL that is empty or only whitespace is not passed to the packager.
            if (fAIRDownloadURL != null && fAIRDownloadURL.trim().length() > 0) {
                packager.setAIRDownloadURL(fAIRDownloadURL);
            }
        }
    }
	
    /**
     * Uses the overload that takes the modification handler only when one is given; the returned
     * list holds error messages, and doPackage treats an empty list as success.
     */
    private ArrayList<String> createPackage(IMultiPlatformActionScriptProject project, IAPKPackager packager,
            AIRPackageParameterModificationHandler paramterModifcationHandler) throws CoreException {
        if (paramterModifcationHandler != null) {
            return packager.create(paramterModifcationHandler);
        }
        return packager.create();
    }

	@Override
    public IStatus doDeploy(IMultiPlatformActionScriptProject project, IPath application, String appId, IProgressMonitor monitor) {

        String packageName = null;
        try {
            // The unique application id is derived from appId; if that fails, deploy stops before
            // any device is searched.
            packageName = AndroidPlatformManager.getManager().getUniqueApplicationId(project, appId);
        } catch (CoreException ce) {
            GlobalLog.log(ce.getLocalizedMessage(), ce);
            return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", ce.getLocalizedMessage()); //$NON-NLS-1$
        }

        IPath apkFile = null;

        // A path without an extension gets ".apk" added, e.g. "bin/App" becomes "bin/App.apk"; an
        // existing extension is kept as is.
        if (application.getFileExtension() == null) {
            apkFile = application.addFileExtension("apk"); //$NON-NLS-1$
        } else {
            apkFile = application;
        }

        IAndroidDevice[] devices = null;
        try {
            devices = getDevices(project, monitor);
        } catch (CoreException ce) {
            GlobalLog.log(ce.getLocalizedMessage(), ce);
            return new Status(IStatus.ERROR, "com.adobe.flexide.multiplatform.android", Messages.getString("AndroidExportReleaseHandler.DetermineDevicesFailed")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }

        // Having no devices is not an error, so OK is returned.
        if (devices == null || devices.length == 0) {
            return Status.OK_STATUS;
        }

        // Collects per-device errors so that a failure on one device does not stop the others;
        // only cancellation ends the loop early.
        MultiStatus multiStatus = new MultiStatus("com.adobe.flexide.multiplatform.android", IStatus.OK, null, null); //$NON-NLS-1$

        for (IAndroidDevice device : devices) {

            try {
                // device validation
                IStatus status = device.validate();

                // A device that fails validation is recorded and skipped.
                if (status.getSeverity() == IStatus.ERROR) {
                    multiStatus.add(new DeviceStatus(device, status));
                    continue;
                }

                else if (status.getSeverity() == IStatus.WARNING) {
                    // On a warning a registered handler decides whether to go on; a false answer
                    // skips the device, while a missing handler or a handler exception lets
                    // deployment continue.
                    IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(AndroidLaunchStatus.DEVICE_HAS_WARNING);

                    if (handler != null) {
                        try {
                            Object ret = handler.handleStatus(AndroidLaunchStatus.DEVICE_HAS_WARNING, device);

                            // The cast assumes the handler answers with a Boolean.
                            if (!((Boolean) ret)) {
                                continue;
                            }
                        } catch (CoreException ce) {
                        	ce.printStackTrace();
                            GlobalLog.log(ce.getLocalizedMessage(), ce);
                        }
                    }
                }

                // Install AIR
                if (!includeCaptiveRuntime) 
                {
                    try {
                        // False means the user declined to install a missing runtime, which
                        // cancels the whole deploy, not just this device.
                        if ( !doDeployRuntime(project, device, monitor) ) 
                        {
                            return Status.CANCEL_STATUS;
                        }
                    }
                    catch (CoreException ce) {
                        
                        // A runtime install failure is recorded, but the app install is still
                        // attempted on this device.
                        GlobalLog.log(ce.getLocalizedMessage(), ce);
                        
                        multiStatus.add(new DeviceStatus(device, IStatus.ERROR, "com.adobe.flexide.multiplatform.android",  //$NON-NLS-1$
                                Messages.getString("AndroidExportReleaseHandler.DeployingRuntimeFailed")));//$NON-NLS-1$
                    }
                }

                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }

                // Install App
                try {
                    // Install and launch failures are recorded separately, and the launch is
                    // attempted even when the install failed.
                    new AndroidDeviceDeployer().deploy(project, apkFile, packageName, device, true, monitor);
                } catch (CoreException ce) {

                    GlobalLog.log(ce.getLocalizedMessage(), ce);

                    multiStatus.add(new DeviceStatus(device, IStatus.ERROR, "com.adobe.flexide.multiplatform.android",  //$NON-NLS-1$
                    		Messages.getString("AndroidExportReleaseHandler.DeployingFailed")));//$NON-NLS-1$
                }

                // Launch App
                try {
                    new AndroidApplicationLauncher().launch(project, packageName, device, monitor);
                } catch (CoreException ce) {

                    GlobalLog.log(ce.getLocalizedMessage(), ce);

                    multiStatus.add(new DeviceStatus(device, IStatus.ERROR, "com.adobe.flexide.multiplatform.android",  //$NON-NLS-1$
                    		Messages.getString("AndroidExportReleaseHandler.LaunchingFailed")));//$NON-NLS-1$
                }
            }
            finally {
                // The finally block also runs on each continue, so cancellation is checked after
                // every device, skipped ones included.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
            }
        }

        return multiStatus;
    }

    private boolean doDeployRuntime(IMultiPlatformActionScriptProject project, IAndroidDevice device, IProgressMonitor monitor) throws CoreException {

        // shouldInstallAIR compares the SDK's full AIR version with the device's; its result means
        // the runtime should be installed.
        Version projectRuntimeVersion = project.getProjectSettings().getFlexSDK().getFullAirVersion();

        boolean airInstalled = MultiPlatformLaunchManager.shouldInstallAIR(projectRuntimeVersion, device.getAIRVersion());

        try {
            if (airInstalled) {

                IStatus status = null;

                // A null device version means no runtime is present, so the user is asked to
                // install; otherwise to upgrade.
                if (device.getAIRVersion() == null) {
                    status = MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME;
                } else {
                    status = MultiPlatformLaunchStatus.UPGRADE_AIR_RUNTIME;
                }

                IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);

                if (handler != null) {

                    // The handler's answer replaces the decision; a declined install returns false
                    // so the caller cancels, while a declined upgrade only skips the install and
                    // returns true.
                    airInstalled = ((Boolean) handler.handleStatus(status, projectRuntimeVersion)).booleanValue();

                    if (status == MultiPlatformLaunchStatus.INSTALL_AIR_RUNTIME && !airInstalled) {

                        return false;
                    }
                }
            }
        } catch (Exception e) {
        	// Any exception while asking ends the method with true and installs nothing.
        	return true;
        }

        if (airInstalled) {
            IPath airAPKPath;
            // Emulators and real devices get different Runtime.apk files from the SDK location.
            if (device.isEmulator()) {
                airAPKPath = project.getProjectSettings().getFlexSDK().getLocation().append("/runtimes/air/android/emulator/Runtime.apk"); //$NON-NLS-1$
            } else {
                airAPKPath = project.getProjectSettings().getFlexSDK().getLocation().append("/runtimes/air/android/device/Runtime.apk"); //$NON-NLS-1$
            }

            // The runtime is installed under package id "com.adobe.air" with the same flag the app
            // deploy uses.
            new AndroidDeviceDeployer().deploy(project, airAPKPath, "com.adobe.air", device, true, monitor); //$NON-NLS-1$
        }

        return true;
    }

    private IAndroidDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException {

        // Delegates to AndroidDeviceFinder with the arguments 1 and 3 passed unchanged; the cast
        // assumes the finder returns Android devices.
        return (IAndroidDevice[]) new AndroidDeviceFinder(project).getDevices(1, 3, monitor);
    }
    
    public void handleReducedSizePackaging(IMultiPlatformActionScriptProject project, IFile appXml, String buildTargetName)
    {
        // Delegates to the shared reduced-size handler for the Android platform and the given
        // target.
        MultiPlatformReducedSizePackageHandler.handleReducedSizedPackaging(project, "com.adobe.flexide.multiplatform.android.platform", buildTargetName, appXml); //$NON-NLS-1$
    }

    /**
     * Creates the same SDK packager as getSDKBasedAPKPacakger but returns it unconfigured;
     * initPackager is what applies this handler's certificate and settings to it.
     */
    @Override
    public IPackager getPackager(IMultiPlatformActionScriptProject project) throws CoreException
    {
        IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
        Object createdObject = flexSDK.createSDKDependentImplementation(IAPKPackager.class, null, new FlexSDKFeature[]{ FlexSDKFeature.AIR} );
        IAPKPackager packager = (IAPKPackager)createdObject;
        return packager;
    }
}
