/*
 * Prepares and runs release packaging of an iOS build target into an IPA. init collects the
 * certificate, provisioning profile, package type and ANE settings from the project's iOS build
 * target settings, lets a command-line attribute map override them, and can check that they exist
 * and that the certificate password is valid. doPackage checks the app ID against the provisioning
 * profile, configures an IPAPackager through initPackager from the fields init stored, and passes
 * the app descriptor to the reduced-size and ANE handlers. It then turns packager errors,
 * exceptions or cancellation into an IStatus. init must run before initPackager or doPackage,
 * because both read the fields init sets.
 */
package com.adobe.flexide.multiplatform.ios.exportrelease;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.IPackager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchStatus;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.MultiPlatformReducedSizePackageHandler;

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
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

public class IOSExportReleaseHandler implements IMultiPlatformExportReleaseHandler {

	/**
	 * Keys read from the command-line attribute map, each the lowercase platform prefix plus a
	 * suffix, such as "ios.certificate".
	 */
	private static final String ATTR_CERTIFICATE = "iOS".toLowerCase() + ".certificate"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String ATTR_PROVISIONING = "iOS".toLowerCase() + ".provisioning"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String ATTR_PACKAGETYPE = "iOS".toLowerCase() + ".packagetype"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String ATTR_PASSWORD = "iOS".toLowerCase() + ".password"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Set by init from the build target settings or the attribute map, and copied into the
	 * packager by initPackager.
	 */
	private IPath fCertificate;
	private IPath fProvisioning;
	private IOSBuildTargetSettingsWrapper.IOSPackageType fPackageType;

	/**
	 * Resolved at the end of each init; the packager receives it only when it names an existing
	 * directory.
	 */
	private IPath fANEFolder = null;
	private String fNativeSDkPathString;
	/**
	 * Left at its previous value (0 on a fresh handler) when the project has no iOS settings for
	 * the build target.
	 */
	private int fHideAneLibSymbolsOption;

	/**
	 * True once init gets any non-null attribute map, even an empty one; it makes validateAppID
	 * print warnings instead of prompting.
	 */
	private boolean isCommandLine = false;
	private String buildTargetName;

	public void init(IMultiPlatformActionScriptProject mpProject, HashMap<String, String> attributeMap,
			String buildTargetName, boolean passwordCheckNeeed) throws CoreException {

		this.buildTargetName = buildTargetName;

		// Cleared so that a certificate from an earlier init does not survive when this build
		// target has no iOS settings.
		fCertificate = null;
		IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings) mpProject.getProjectSettings()
				.getBuildTargetSettings("com.adobe.flexide.multiplatform.ios.platform", buildTargetName); //$NON-NLS-1$
		if (airSettings != null) {
			fCertificate = CertificateManager.resolvePath(airSettings.getCertificatePath(), mpProject);

			IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper(
					(IMultiPlatformBuildTargetSettings) airSettings);
			fProvisioning = CertificateManager.resolvePath(iosSettings.getProvisioningPath(), mpProject);
			fPackageType = iosSettings.getReleasePackageType();

			fHideAneLibSymbolsOption = iosSettings.getMultiPlatformBuildTargetSettings().getHideANELibSymbolsOption();
		}

		if (attributeMap != null) {
			// Map entries override the values just read from the project settings, key by key.
			isCommandLine = true;

			if (attributeMap.containsKey(ATTR_CERTIFICATE)) {
				fCertificate = new Path(attributeMap.get(ATTR_CERTIFICATE));
			}

			// In command-line mode a password entry is required whenever a certificate is known,
			// whether it came from the map or from the project settings; without one, init throws.
			if (fCertificate != null) {

				fCertificate = CertificateManager.resolvePath(fCertificate, mpProject);

				if (attributeMap.containsKey(ATTR_PASSWORD)) {
					// The password is stored in CertificateManager, and the validation below and
					// initPackager read it back from there.
					CertificateManager.getInstance().setCertificatePassword(fCertificate,
							attributeMap.get(ATTR_PASSWORD), false);
				} else {
					throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.noPassword", //$NON-NLS-1$
							fCertificate.toOSString()), null);
				}
			}

			if (attributeMap.containsKey(ATTR_PROVISIONING)) {
				fProvisioning = new Path(attributeMap.get(ATTR_PROVISIONING));
				fProvisioning = CertificateManager.resolvePath(fProvisioning, mpProject);
			}

			if (attributeMap.containsKey(ATTR_PACKAGETYPE)) {
				// The value is uppercased before the enum lookup, so "foo" is looked up as "FOO";
				// an unknown name makes valueOf throw IllegalArgumentException rather than a
				// CoreException.
				fPackageType = IOSBuildTargetSettingsWrapper.IOSPackageType
						.valueOf(attributeMap.get(ATTR_PACKAGETYPE).toUpperCase());

			}
		}

		// Checks run in order: certificate path set, certificate file present, provisioning path
		// set, provisioning file present. The first failure throws with its own message.
		if (passwordCheckNeeed) {
			if (fCertificate == null || fCertificate.isEmpty())
				throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages
						.getString("IOSOnDeviceLaunchHandler.CertificateNotFound"), //$NON-NLS-1$
						null);

			if (!fCertificate.toFile().exists())
				throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages
						.format("IOSOnDeviceLaunchHandler.CertificateNotExist", //$NON-NLS-1$
						fCertificate.toString()), null);

			if (fProvisioning == null || fProvisioning.isEmpty())
				throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages
						.getString("IOSOnDeviceLaunchHandler.ProvisioningNotFound"), //$NON-NLS-1$
						null);

			if (!fProvisioning.toFile().exists())
				throw IOSPlugin.createCoreException(com.adobe.flexide.multiplatform.ios.launching.Messages
						.format("IOSOnDeviceLaunchHandler.ProvisioningNotExist", //$NON-NLS-1$
						fProvisioning.toString()), null);

		}
		// A package type is required only when validation was requested; otherwise it may stay
		// null.
		if (passwordCheckNeeed && fPackageType == null)
			throw IOSPlugin.createCoreException(Messages.getString("IOSExportReleaseHandler.packageTypeRequired"), //$NON-NLS-1$
					null);

		// Resolved whether or not validation was requested; both stay null when no iOS ANE handler
		// is registered.
		fANEFolder = getANEFolder(mpProject);
		fNativeSDkPathString = getNativeSDKFolderPath(mpProject);

		try {
			// A wrong password throws invalidPassword. Read or crypto failures are logged and
			// wrapped as errorValidatingPassword with the original exception as the cause.
			if (passwordCheckNeeed)
				if (!CertificateManager.validatePassword(fCertificate.toFile(),
						CertificateManager.getInstance().getCertificatePassword(fCertificate))) {
					throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.invalidPassword", //$NON-NLS-1$
							fCertificate.toOSString()), null);
				}

		} catch (GeneralSecurityException e) {
			GlobalLog.log(null, e);
			throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.errorValidatingPassword", //$NON-NLS-1$
					fCertificate.toOSString()), e);

		} catch (IOException e) {
			GlobalLog.log(null, e);
			throw IOSPlugin.createCoreException(Messages.format("IOSExportReleaseHandler.errorValidatingPassword", //$NON-NLS-1$
					fCertificate.toOSString()), e);

		}

	}

	/**
	 * Asks the registered iOS ANE handler for the native SDK folder of this build target; null
	 * when there is no handler.
	 */
	private String getNativeSDKFolderPath(IMultiPlatformActionScriptProject mpProject) {
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler()
				.getPlatformANEHandlder("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$

		if (platformANEHandler != null)
			return platformANEHandler.getNativeSDKFolderPath(mpProject, buildTargetName);
		else
			return null;
	}

	/**
	 * Asks the registered iOS ANE handler for the ANE folder of this build target; null when there
	 * is no handler.
	 */
	private IPath getANEFolder(IActionScriptProject project) {
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler()
				.getPlatformANEHandlder("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$

		if (platformANEHandler != null)
			return platformANEHandler.getANEFolder(project, buildTargetName, false);
		else
			return null;

	}

	/**
	 * The reduced-size handling runs before the ANE changes. The ANE handler's result is returned,
	 * or -1 without a handler, and doPackage does not look at it.
	 */
	private int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXml) {
		handleReducedSizeModifications(project, appXml);
		return handleANERelatedModifications(project, appXml);
	}

	private int handleANERelatedModifications(IActionScriptProject project, IFile appXml) {
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler()
				.getPlatformANEHandlder("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$

		if (platformANEHandler != null)
			return platformANEHandler.modifyAppXMLforPackaging(project, appXml, buildTargetName);
		else
			return -1;
	}

	private void handleReducedSizeModifications(IActionScriptProject project, IFile appXml) {

		// -------------------------------------------------------
		// handlers for supporting reduced size packaging of ANEs
		// -------------------------------------------------------
		MultiPlatformReducedSizePackageHandler.handleReducedSizedPackaging((IAIRBasedProject) project,
				"com.adobe.flexide.multiplatform.ios.platform", buildTargetName, appXml); //$NON-NLS-1$

	}

	/**
	 * erroSeverity starts at -100, a value that marks "no error recorded"; any value other than
	 * -100 at the end becomes the severity of the returned Status.
	 */
	@Override
	public IStatus doPackage(IMultiPlatformActionScriptProject project, IPath destination, IFile application,
			IFile applicationXml, IPath outputFolder, IContainer outputContainer, IProgressMonitor monitor,
			AIRPackageParameterModificationHandler packageParameterModificationHandler) {

		int erroSeverity = -100;
		String message = ""; //$NON-NLS-1$

		try {

			// check AppID while packaging
			validateAppID(applicationXml, fProvisioning, monitor);

			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;

			// A new packager is created on each call and configured by initPackager from the
			// fields init set.
			IPAPackager packager = new IPAPackager();
			packager.setProgressMonitor(monitor);
			initPackager(packager, project, destination, application, applicationXml, outputFolder, outputContainer);

			modifyAppXMLforPackaging(project, applicationXml);

			monitor.subTask(Messages.getString("IOSExportReleaseHandler.Packaging")); //$NON-NLS-1$

			// Create package
			ArrayList<String> errors = new ArrayList<String>();
			try {
				errors = createPackage(project, packager, packageParameterModificationHandler);
			} catch (CoreException ce) {
				// Packager CoreExceptions are returned as their own status, without the
				// PackagingFailed wrapping.
				return ce.getStatus();
			} catch (Exception ex) {
				GlobalLog.log(ex.getLocalizedMessage(), ex);
				erroSeverity = IStatus.ERROR;
				message = Messages.format("IOSExportReleaseHandler.PackagingFailed", ex.getLocalizedMessage()); //$NON-NLS-1$
			}

			if (errors.size() > 0) {
				String errorMsg = ""; //$NON-NLS-1$
				// Each error is preceded by a line separator; errors "a" and "b" give "\na\nb"
				// inside the PackagingFailed message.
				for (String error : errors) {
					errorMsg += System.getProperty("line.separator"); //$NON-NLS-1$
					errorMsg += error;
				}
				erroSeverity = IStatus.ERROR;
				message = Messages.format("IOSExportReleaseHandler.PackagingFailed", errorMsg); //$NON-NLS-1$
			}

		} catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
			erroSeverity = IStatus.ERROR;
			message = Messages.format("IOSExportReleaseHandler.PackagingFailed", e.getLocalizedMessage()); //$NON-NLS-1$
		} finally {
			// A return in finally replaces any status already being returned from the try, so
			// cancellation always wins.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
		}

		if (erroSeverity != -100)
			return new Status(erroSeverity, "com.adobe.flexide.multiplatform.ios.platform", message); //$NON-NLS-1$
		return Status.OK_STATUS;

	}

	/**
	 * Only a packager that is an IPAPackager gets configured here; other non-null packager types
	 * are left untouched.
	 */
	@Override
	public void initPackager(IPackager packagerPassed, IMultiPlatformActionScriptProject project, IPath destination,
			IFile application, IFile applicationXml, IPath outputFolder, IContainer outputContainer)
			throws CoreException {
		IPAPackager packager = null;
		if (packagerPassed == null) {
			packager = new IPAPackager();
		} else if (packagerPassed instanceof IPAPackager) {
			packager = (IPAPackager) packagerPassed;

			// The files to include come from the project for the iOS platform and build target,
			// based on the compiled application's location and the output container.
			IFile[] filesToPackage = ((IAIRBasedProject) project).getFilesForPackaging(
					"com.adobe.flexide.multiplatform.ios.platform", //$NON-NLS-1$
					buildTargetName, application.getLocation(), outputContainer);
			packager.init(destination, filesToPackage, applicationXml, outputFolder.makeAbsolute(), project);

			packager.setCertificate(fCertificate);
			// Uses the password stored in CertificateManager for this certificate, as set by init
			// in command-line mode.
			packager.setCertificatePassword(CertificateManager.getInstance().getCertificatePassword(fCertificate));
			packager.setPackageType(fPackageType);
			packager.setProvisioningPath(fProvisioning);
			packager.setApplication(application.getFullPath());

			// The extension directory is set only when the ANE folder exists as a directory.
			if (fANEFolder != null && fANEFolder.toFile().isDirectory())
				packager.setExtensionDir(fANEFolder.toFile());

			// A blank or whitespace-only native SDK path is not passed to the packager.
			if (fNativeSDkPathString != null && fNativeSDkPathString.trim().length() != 0)
				packager.setNativeSDKPathString(fNativeSDkPathString);

			packager.setHideAneLibSymbolsOption(fHideAneLibSymbolsOption);
		}

	}

	private ArrayList<String> createPackage(IMultiPlatformActionScriptProject project, IPAPackager packager,
			AIRPackageParameterModificationHandler packageParameterModificationHandler) throws CoreException {
		// Calls the create overload that applies the parameter modification handler when one is
		// given.
		if (packageParameterModificationHandler != null) {
			return packager.create(packageParameterModificationHandler);
		} else {
			return packager.create();
		}
	}

	/**
	 * Reads the app ID from the descriptor and checks it against the provisioning profile. An
	 * error throws. A warning is skipped when that profile is in the ignored list; otherwise it is
	 * printed in command-line mode, or shown in a prompt in the IDE, where a false answer cancels
	 * the monitor.
	 */
	private void validateAppID(IFile appXMLFile, IPath provisioningPath, IProgressMonitor monitor)
			throws CoreException {
		String appID = ApolloProjectCore.getAppXMLModel(appXMLFile.getLocation()).getAppId();
		IStatus appIDStatus = IOSPlatformManager.getManager().validateAppID(appID, provisioningPath);
		if (appIDStatus.getSeverity() == IStatus.ERROR) {
			throw new CoreException(appIDStatus);
		} else if (appIDStatus.getSeverity() == IStatus.WARNING) {
			if (!IOSPlatformManager.getManager().isProvisioningFileInIgnoredList(provisioningPath)) {
				if (isCommandLine) {
					System.out.println(appIDStatus.getMessage());
				} else {
					// prompter will pop up if "Ignore" has not been selected
					IStatusHandler prompter = DebugPlugin.getDefault()
							.getStatusHandler(IOSLaunchStatus.PROVISIONING_CANNOT_READ);
					if (prompter != null) {
						Boolean result = (Boolean) prompter.handleStatus(appIDStatus, provisioningPath);
						if (!result) {
							monitor.setCanceled(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Release export deploys nothing here; the result is always OK.
	 */
	@Override
	public IStatus doDeploy(IMultiPlatformActionScriptProject project, IPath application, String appId,
			IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * Unlike the private helper, this uses the build target name passed in, not the one stored by
	 * init.
	 */
	@Override
	public void handleReducedSizePackaging(IMultiPlatformActionScriptProject project, IFile appXml,
			String buildTargetName) {
		MultiPlatformReducedSizePackageHandler.handleReducedSizedPackaging(project,
				"com.adobe.flexide.multiplatform.ios.platform", //$NON-NLS-1$
				buildTargetName, appXml);

	}

	/**
	 * Returns a new, unconfigured packager; it still needs initPackager before use.
	 */
	@Override
	public IPackager getPackager(IMultiPlatformActionScriptProject project) throws CoreException {
		return new IPAPackager();
	}
}
