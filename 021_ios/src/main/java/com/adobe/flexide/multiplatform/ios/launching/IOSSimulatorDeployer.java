/*
 * Installs an application package on an iOS simulator by running adt.jar, found under the
 * project's packager root, through the Java binary. When clearAppData is set, an adt -uninstallApp
 * by app id runs first, then -installApp with the package path. Both commands share the same
 * prefix of Java flags, adt path, platform, platform SDK and device id. A nonzero exit becomes a
 * CoreException carrying the process output unless the monitor was cancelled, and cancelling
 * before a step skips it.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformDeployer;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class IOSSimulatorDeployer implements IMultiPlatformDeployer {	
	/**
	 * The uninstall step accepts this exit code as well as 0, so the install still runs after it.
	 */
	private static final int ERROR_APPLICATION_ALREADY_INSTALLED_OR_NOT_INSTALLED = 14;
	
	public void deploy( IMultiPlatformActionScriptProject project, IPath application, String appName, IDevice device, boolean clearAppData, IProgressMonitor monitor ) throws CoreException {
		// If the adt root can't be resolved, the error is logged and deploy throws a CoreException.
		// When device is null, deploy returns without doing anything.
		String adtPath = null;
		try {
			IPath adtRootPath = IPAPackager.getPackagerRootPath( project );
			// Failing to resolve the packager root is reported here, before any process runs.
			adtPath = adtRootPath.append("adt.jar").toOSString();
		} catch (IOException e) {
			GlobalLog.log(e.getMessage());
			throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e );
		}
		
		monitor.setTaskName(Messages.getString("IOSLaunchStatus.InstallingOnSimulator"));
		if( adtPath != null && device != null ){
			List<String> commands;
			MultiPlatformProcessBuilder builder;
			int exitCode;
			try {
				if(clearAppData){
					ArrayList<String> uninstallCommand = buildUnistallCommand( appName, device, adtPath );
					MultiPlatformProcessBuilder uninstallProcessBuilder = new MultiPlatformProcessBuilder();
					// Cancelling at this point returns before either uninstall or install.
					if (monitor.isCanceled()) {
						return;
					}
					
					exitCode = uninstallProcessBuilder.executeJavaCommand( uninstallCommand, true, monitor );
					// Example: exit 14 goes on to install; exit 1 while not cancelled throws with
					// the uninstall output; exit 1 after a cancel falls through, and the install
					// is then skipped at the next check.
					if (ERROR_APPLICATION_ALREADY_INSTALLED_OR_NOT_INSTALLED != exitCode && exitCode != 0 && !monitor.isCanceled()) {
						throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.DeployingFailed", uninstallProcessBuilder.getOutput()), null );
					}
				}
				
				commands = buildInstallCommand( application, device, adtPath );
				// A cancel here skips the install silently, with no exception.
				if (!monitor.isCanceled()) {
					builder = new MultiPlatformProcessBuilder();
				
					exitCode = builder.executeJavaCommand( commands, true, monitor );
					if (exitCode != 0 && !monitor.isCanceled()) {
						throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.DeployingFailed", builder.getOutput()), null );
					}
				}			
			} catch (InterruptedException e) { 
				// Interrupt and I/O failures are logged with their stack trace and rethrown
				// wrapped in a CoreException.
				GlobalLog.log( e.getLocalizedMessage(), e );
				throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e );
			} catch (IOException e) { 
				GlobalLog.log( e.getLocalizedMessage(), e );
				throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e );
			}
		}		
	}

	/**
	 * The package path goes through adjustUrlForWindowsEncodingProblem before being passed as the
	 * -package argument.
	 */
	private List<String> buildInstallCommand( IPath application, IDevice device, String adtPath ){
		// run cmd line to install
		// example: "/usr/bin/java -jar adt.jar -installApp -platform ios -platformsdk /Applications/IOSDevicePackager.app -device iPhone4 -package foo.ipa
		List<String> commands = new ArrayList<String>();
		commands = new ArrayList<String>();
		commands.add( IPAPackager.getJavaBinary() );
		commands.add( "-d32" );
		commands.add( "-jar" );
		commands.add( adtPath );
		commands.add( "-installApp" );
		commands.add( "-platform" );
		commands.add( "ios" );
		commands.add( "-platformsdk" );
		// The platform SDK argument is chosen per device by IOSDeployer.
		commands.add( IOSDeployer.getPlatformSDK(device) );
		commands.add( "-device" );
		commands.add( device.getID() );
		commands.add( "-package" );
		commands.add( PathUtils.adjustUrlForWindowsEncodingProblem(application.toOSString(), true) );		
		
		return commands;
	}
	
	/**
	 * The appName parameter is passed as the -appid value, so it must hold what adt expects as the
	 * app id.
	 */
	private ArrayList<String> buildUnistallCommand( String appName, IDevice device, String adtPath ){
		// run cmd line to uninstall
		// example: "/usr/bin/java -jar adt.jar -uninstallApp -platform ios -platformsdk /Applications/IOSDevicePackager.app -device iPhone4 -appid <app_id>
		ArrayList<String> commands = new ArrayList<String>();
		commands.add( IPAPackager.getJavaBinary() );
		commands.add( "-d32" );
		commands.add( "-jar" );
		commands.add( adtPath );
		commands.add( "-uninstallApp" );
		commands.add( "-platform" );
		commands.add( "ios" );
		commands.add( "-platformsdk" );
		commands.add( IOSDeployer.getPlatformSDK(device) );
		commands.add( "-device" );
		commands.add( device.getID() );
		commands.add( "-appid" );
		commands.add( appName );	
		
		return commands;
	}
	
}
