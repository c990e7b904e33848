/*
 * Builds a signed iOS package (IPA) for an AIR project and hands progress to Eclipse debug status
 * handlers; launch itself always returns a null Session. launch works out the output path, the
 * descriptors and the files to package, then asks isPackagingNecessary whether a rebuild is
 * needed. If so, doPackage checks the app ID against the provisioning file, gets the certificate
 * password and runs IPAPackager. The fPackageInfo field set in launch is passed to the completion
 * and waiting-for-debugger prompts, so debuggerWaitingForConnection expects launch to have run
 * first. validate checks the certificate and provisioning paths, and preLaunchCheck turns an error
 * from it into an exception.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformPackageType;
import com.adobe.flexide.launching.multiplatform.launchhandlers.AbstractMultiPlatformLaunchHandler;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import flash.tools.debugger.Session;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;

public class IOSOnDeviceLaunchHandler extends AbstractMultiPlatformLaunchHandler
{
	private static final String ID = "com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler"; //$NON-NLS-1$
	/**
	 * Destination path, application name and monitor from the most recent launch call. Each launch
	 * replaces it, and the packaging, completion and waiting-for-debugger prompts read it; it
	 * stays null until launch has run.
	 */
	private IOSOnDevicePackageInfo fPackageInfo;

	public boolean canClearApplicationData()
	{
		return false;
	}

	public String getId()
	{
		return ID;
	}

	public String getName()
	{
		return Messages.getString("iOSOnDeviceLaunchHandler.Name"); //$NON-NLS-1$
	}

	/**
	 * Returns null instead of a device array, so this handler supplies no device list.
	 */
	public IDevice[] getDevices( IMultiPlatformActionScriptProject project, IProgressMonitor monitor ) throws CoreException
	{
		return null;
	}

	public boolean isLaunchOnDevice()
	{
		return true;
	}

	public boolean isEnabledForLaunchMode( String mode )
	{
		// Only the run and debug mode strings are accepted and every other mode gives false; a
		// null mode throws at mode.equals.
		if( !mode.equals( ILaunchManager.RUN_MODE ) && !mode.equals( ILaunchManager.DEBUG_MODE ) )
		{
			return false;
		}

		return true;
	}

	public boolean isDebugConnectionReversed()
	{
		return false;
	}

	public int getDebugPort()
	{
		return -1;
	}

	public boolean preLaunchCheck( IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor ) throws CoreException
	{
		// Only ERROR severity stops the launch; a WARNING or OK status from validate lets the
		// check return true.
		IStatus status = validate( launchConfiguration );
		if( status.getSeverity() == IStatus.ERROR )
		{
			throw new CoreException( status );
		}
		return true;
	}

	@Override
	public Session launch( IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor ) throws CoreException
	{
		if( monitor == null )
		{
			// With a real monitor in place, the later subTask, worked and isCanceled calls need no
			// null checks.
			monitor = new NullProgressMonitor();
		}

		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) launchConfiguration.getProject();
		IFile application = launchConfiguration.getApplication();

		IPath outputFolder = project.getOutputContainer().getLocation();
		// The package takes the application's base name with an ipa extension and goes in the
		// output folder, e.g. src/Main.mxml becomes <output location>/Main.ipa.
		IPath destination = outputFolder.append( application.getFullPath().removeFileExtension().addFileExtension( "ipa" ).lastSegment() ); //$NON-NLS-1$
		IPath srcRelativeAppPath = project.makeSourceRelativePath( application );
		IFile appXml = ( (IAIRBasedProject) project ).getLaunchApplicationXml( launchMode, srcRelativeAppPath, project.getOutputContainer() );
		IFile[] filesToPackage = ( (IAIRBasedProject) project ).getFilesForPackaging( "com.adobe.flexide.multiplatform.ios.platform", srcRelativeAppPath, project.getOutputContainer() ); //$NON-NLS-1$

		IFile sourceAppXml = ( (IAIRBasedProject) project ).getSourceApplicationXml( srcRelativeAppPath );
		// The display name comes from the source descriptor, not from the launch descriptor built
		// for this launch mode.
		String appName = ApolloProjectCore.getAppXMLModel( sourceAppXml.getLocation() ).getName();
		fPackageInfo = new IOSOnDevicePackageInfo( destination, appName, monitor );

		// In debug mode an up-to-date package from an earlier debug launch is reused and this
		// block is skipped.
		if( isPackagingNecessary( destination, filesToPackage, launchMode ) )
		{
			IOSLaunchConfiguration config = new IOSLaunchConfiguration( launchConfiguration.getLaunchConfiguration() );
			// Quick packaging is passed on as interpreted packaging, which also decides whether
			// doPackage shows the in-progress prompt.
			boolean isInterpretedPackaging = config.isQuickPackaging();

			monitor.subTask( Messages.format( "IOSOnDeviceLaunchHandler.PackagingInfo", fPackageInfo.getAppName() ) ); //$NON-NLS-1$
			doPackage( project, application, isInterpretedPackaging, appXml, sourceAppXml, destination, filesToPackage, launchMode, monitor );
			monitor.worked( 1 );
		}

		// doPackage cancels the monitor when the user rejects a provisioning warning or no
		// password is given, so no completion prompt follows.
		if( monitor.isCanceled() )
		{
			return null;
		}

		// for running the packaging is done if need be. Debugging is handled by debuggerWaitingForConnection call.
		if( launchMode.equals( LaunchMode.RUN ) )
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( IOSLaunchStatus.PACKAGING_COMPLETED );

			if( prompter != null )
			{
				prompter.handleStatus( IOSLaunchStatus.PACKAGING_COMPLETED, fPackageInfo );
			}
		}

		return null;
	}

	private void doPackage( IActionScriptProject project, IFile application, boolean isInterpretedPackaging, IFile launchAppXml, IFile sourceAppXml, IPath destination, IFile[] filesToPackage,
			LaunchMode launchMode, IProgressMonitor monitor ) throws CoreException
	{
		IMultiPlatformBuildTargetSettings buildTargetSettings = (IMultiPlatformBuildTargetSettings) project.getProjectSettings().getBuildTargetSettings( "com.adobe.flexide.multiplatform.ios.platform" ); //$NON-NLS-1$
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper( buildTargetSettings );

		IPath provisioningPath = iosSettings.getProvisioningPath();

		// The app ID is checked before asking for the password, so a failing provisioning check
		// ends the launch before any password prompt.
		validateAppID( sourceAppXml, provisioningPath, monitor );
		if( monitor.isCanceled() )
		{
			return;
		}

		String password = getCertificatePassword( buildTargetSettings.getCertificatePath() );

		// A null password means none was stored and either no handler is registered or the handler
		// gave none; the launch is cancelled instead of failing.
		if( password == null )
		{
			monitor.setCanceled( true );
			return;
		}

		IPAPackager packager = new IPAPackager();
		packager.init( destination, filesToPackage, launchAppXml, project.getOutputContainer().getLocation(), project );

		packager.setProgressMonitor( monitor );
		packager.setCertificate( buildTargetSettings.getCertificatePath() );
		packager.setCertificatePassword( password );
		// Run mode builds the TEST package type and debug mode builds DEBUG; only debug packages
		// are given a debug host, taken from getDebugHost.
		packager.setPackageType( launchMode.equals( LaunchMode.RUN ) ? IOSBuildTargetSettingsWrapper.IOSPackageType.TEST : IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG );
		packager.setProvisioningPath( provisioningPath );
		packager.setApplication( application.getFullPath() );
		packager.setInterpretedPackaging( isInterpretedPackaging );
		if( launchMode.equals( LaunchMode.DEBUG ) )
		{
			packager.setDebugHost( getDebugHost() );
		}

		ArrayList<String> errors = new ArrayList<String>();

		IIOSPackagingListener listener = null;
		// The in-progress prompt appears only for non-interpreted packaging, and its result
		// becomes the listener only if it implements IIOSPackagingListener.
		if( !isInterpretedPackaging )
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( IOSLaunchStatus.PACKAGING_IN_PROGRESS );

			if( prompter != null )
			{
				Object result = prompter.handleStatus( IOSLaunchStatus.PACKAGING_IN_PROGRESS, fPackageInfo );
				if( result instanceof IIOSPackagingListener )
				{
					listener = (IIOSPackagingListener) result;
				}
			}
		}
		// CoreExceptions pass through unchanged and any other exception is wrapped with its
		// localized message; the finally block calls packagingCompleted on the listener whether
		// create succeeds or throws.
		try
		{
			errors = packager.create();
		}
		catch( CoreException ce )
		{
			throw ce;
		}
		catch( Exception ex )
		{
			throw IOSPlugin.createCoreException( Messages.format( "IOSOnDeviceLaunchHandler.PackagingFailed", ex.getLocalizedMessage() ), ex ); //$NON-NLS-1$
		}
		finally
		{
			if( listener != null )
			{
				listener.packagingCompleted();
			}
		}

		// After a cancel during create the method returns before the package type for this
		// destination is recorded.
		if( monitor.isCanceled() )
		{
			return;
		}

		if( errors.size() > 0 )
		{
			// Each error is prefixed with the line separator, so errors "a" and "b" give the text
			// separator+a+separator+b.
			String errorMsg = "";
			for( String error : errors )
			{
				errorMsg += System.getProperty( "line.separator" ) + error; //$NON-NLS-1$
			}
			throw IOSPlugin.createCoreException( Messages.format( "IOSOnDeviceLaunchHandler.PackagingFailed", errorMsg ), null ); //$NON-NLS-1$
		}

		// Recording the launch mode for this destination lets a later debug launch skip packaging
		// in isPackagingNecessary.
		MultiPlatformLaunchManager.getManager().setPackageType( destination, new MultiPlatformPackageType( launchMode ) );
	}

	/**
	 * An ERROR status throws. A WARNING shows the prompt only if the provisioning file is not on
	 * the ignored list, and a false answer cancels the monitor so doPackage stops. With no handler
	 * registered, a warning is passed over silently.
	 */
	private void validateAppID( IFile appXMLFile, IPath provisioningPath, IProgressMonitor monitor ) throws CoreException
	{
		String appID = ApolloProjectCore.getAppXMLModel( appXMLFile.getLocation() ).getAppId();

		IStatus appIDStatus = IOSPlatformManager.getManager().validateAppID( appID, provisioningPath );

		// if we have an error, BAIL OUT
		if( appIDStatus.getSeverity() == IStatus.ERROR )
		{
			throw new CoreException( appIDStatus );
		}

		// if we have a warning and the user has not dismissed it, then prompt the user with the warning
		if( appIDStatus.getSeverity() == IStatus.WARNING && !IOSPlatformManager.getManager().isProvisioningFileInIgnoredList( provisioningPath ) )
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( IOSLaunchStatus.PROVISIONING_CANNOT_READ );
			// if there is a dialog registered to process this statusCode, it
			// will return a Boolean.
			// if true, then continue. If false,bail out
			if( prompter != null )
			{
				Boolean result = (Boolean) prompter.handleStatus( appIDStatus, provisioningPath );
				if( !result.booleanValue() )
				{
					monitor.setCanceled( true );
					return;
				}
			}

		}

	}

	/**
	 * Run mode always repackages. Debug mode reuses the existing package only if its recorded
	 * package type holds a non-RUN launch mode, the file exists and no packaged file is newer.
	 * Example: package modified at 1000 and one file stamped 1200 gives true; if every file is at
	 * most 1000, it gives false.
	 */
	private boolean isPackagingNecessary( IPath destination, IFile[] filesToPackage, LaunchMode launchMode )
	{
		// always package for run mode
		if( LaunchMode.RUN.equals( launchMode ) )
		{
			return true;
		}

		MultiPlatformPackageType packageType = (MultiPlatformPackageType) MultiPlatformLaunchManager.getManager().getPackageType( destination );

		// if no existing package for this name, then we must package
		if( packageType == null )
		{
			return true;
		}

		LaunchMode mode = packageType.getLaunchMode();

		// if there is no LaunchMode recorded, then we must package
		// or if the recorded LaunchMode is run, we should also package
		if( mode == null || LaunchMode.RUN.equals( mode ) )
		{
			return true;
		}

		File existingPackage = destination.toFile();

		if( !existingPackage.exists() )
		{
			return true;
		}

		long lastModified = existingPackage.lastModified();

		for( IFile resource : filesToPackage )
		{
			if( lastModified < resource.getLocalTimeStamp() )
			{
				return true;
			}
		}

		// timestamps of all packaged files are older than the package
		// so no need to package
		return false;
	}

	/**
	 * Uses the address of the preferred network interface first and falls back to the local host
	 * address; if that lookup fails, the exception is logged and null is returned.
	 */
	private String getDebugHost()
	{
		NetworkInterface networkInterface = MultiPlatformNetworkUtils.getPreferredNetworkInterface();

		if( networkInterface != null )
		{
			InetAddress address = MultiPlatformNetworkUtils.getPreferredInetAddressForNetworkInterface( networkInterface );
			if( address != null )
			{
				return address.getHostAddress();
			}
		}

		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch( UnknownHostException e )
		{
			GlobalLog.log( e.getLocalizedMessage(), e );
		}
		return null;
	}

	private String getCertificatePassword( IPath certificatePath ) throws CoreException
	{
		// A password stored in CertificateManager is used as it is; the PASSWORD_NEEDED handler is
		// asked only when none is stored, and without a handler the result stays null.
		String password = CertificateManager.getInstance().getCertificatePassword( certificatePath );

		if( password == null )
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( IOSLaunchStatus.PASSWORD_NEEDED );

			if( prompter != null )
			{
				password = (String) prompter.handleStatus( IOSLaunchStatus.PASSWORD_NEEDED, certificatePath );
			}
		}

		return password;
	}

	/**
	 * Debug mode calls this after launch. It returns at once if packaging was cancelled; otherwise
	 * it passes the fPackageInfo from the latest launch to the waiting prompt. The monitor is used
	 * without a null check here.
	 */
	public void debuggerWaitingForConnection( IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor ) throws CoreException
	{
		if( monitor.isCanceled() )
		{
			return;
		}

		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( IOSLaunchStatus.WAITING_FOR_DEBUGGER );

		if( prompter != null )
		{
			prompter.handleStatus( IOSLaunchStatus.WAITING_FOR_DEBUGGER, fPackageInfo );
		}
	}

	/**
	 * The checks run in order: settings for the iOS platform of the multi-platform type, a
	 * certificate path that is set, then exists, and a provisioning path that is set, then exists.
	 * The first failure is returned as ERROR and only file presence is checked, not content.
	 */
	@Override
	public IStatus validate( IFlexLaunchConfiguration launchConfiguration )
	{
		MultiPlatformLaunchConfiguration mpLaunchConfiguration = new MultiPlatformLaunchConfiguration( launchConfiguration.getLaunchConfiguration() );
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) mpLaunchConfiguration.getProject();
		IActionScriptBuildTargetSettings buildTargetSettings = project.getProjectSettings().getBuildTargetSettings( "com.adobe.flexide.multiplatform.ios.platform" ); //$NON-NLS-1$
		if( !( buildTargetSettings instanceof IMultiPlatformBuildTargetSettings ) )
		{
			return new Status( IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.getString( "IOSOnDeviceLaunchHandler.BuildTargetNotFound" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IMultiPlatformBuildTargetSettings mpBuildTargetSettings = (IMultiPlatformBuildTargetSettings) buildTargetSettings;
		IPath certificatePath = mpBuildTargetSettings.getCertificatePath();
		if( certificatePath == null || certificatePath.isEmpty() )
		{
			return new Status( IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.getString( "IOSOnDeviceLaunchHandler.CertificateNotFound" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if( !certificatePath.toFile().exists() )
		{
			return new Status( IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.format( "IOSOnDeviceLaunchHandler.CertificateNotExist", certificatePath.toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IOSBuildTargetSettingsWrapper iosSettings = new IOSBuildTargetSettingsWrapper( mpBuildTargetSettings );
		IPath provisioningPath = iosSettings.getProvisioningPath();
		if( provisioningPath == null || provisioningPath.isEmpty() )
		{
			return new Status( IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.getString( "IOSOnDeviceLaunchHandler.ProvisioningNotFound" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if( !provisioningPath.toFile().exists() )
		{
			return new Status( IStatus.ERROR, "com.adobe.flexide.multiplatform.ios", Messages.format( "IOSOnDeviceLaunchHandler.ProvisioningNotExist", provisioningPath.toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Status.OK_STATUS;
	}

}
