/*
 * Starts an already installed app on an iOS simulator by running adt.jar -launchApp through the
 * Java binary, with the device's platform SDK, device id and app id. A -debuggerPort argument is
 * added only when a positive debug port is set. If the exit code is 14 and the output names both
 * the session error and the simulator error domain, the method returns normally. Any other nonzero
 * exit throws a CoreException with the output unless the monitor was cancelled.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.packaging.IPAPackager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformLauncher;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

@SuppressWarnings("restriction")
public class IOSSimulatorLauncher implements IMultiPlatformLauncher {
	/**
	 * Zero, the default-constructor value, or any negative value leaves the debugger port argument
	 * out.
	 */
	private int fDebugPort;
	
	private static final String IGNORE_ERROR_MESSAGE = "Session could not be started";
	private static final String IGNORE_ERROR_MESSAGE_DOMAIN = "Domain=DTiPhoneSimulatorErrorDomain";	
	private static final int LAUNCH_FAILURE =  14;	
	
	public IOSSimulatorLauncher(){
		fDebugPort = 0;
	}
	
	public IOSSimulatorLauncher(int debugPort){
		fDebugPort = debugPort;
	}
	
	public void setDebugPort( int debugPort ){
        fDebugPort = debugPort;
	}
	
	public void launch( IMultiPlatformActionScriptProject project, String appID, IDevice device, IProgressMonitor monitor ) throws CoreException {
		String adtPath = null;
		try {
			IPath adtRootPath = IPAPackager.getPackagerRootPath( project );
			adtPath = adtRootPath.append("adt.jar").toOSString();
		} catch (IOException e) {
			GlobalLog.log(e.getMessage());
			throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e );
		}

		// A null device does nothing. adtPath is always set here, since a failed lookup throws
		// above.
		if( adtPath != null && device != null ){
			List<String> commands;
			MultiPlatformProcessBuilder builder;
			int exitCode;
			try {
				commands = new ArrayList<String>();
				// A cancel before the process starts returns without launching or reporting.
				if (monitor.isCanceled()) {
					return;
				}

				// run cmd line to launch
				// example: "/usr/bin/java -jar adt.jar -launchApp -platform ios -platformsdk /Applications/IOSDevicePackager.app -device iPhone4 -appid <app_id>
				commands = new ArrayList<String>();
				commands.add( IPAPackager.getJavaBinary() );
				commands.add( "-d32" );
				commands.add( "-jar" );
				commands.add( adtPath );
				commands.add( "-launchApp" );
				commands.add( "-platform" );
				commands.add( "ios" );
				commands.add( "-platformsdk" );
				commands.add( IOSDeployer.getPlatformSDK(device) );
				commands.add( "-device" );
				commands.add( device.getID() );
				// Example: debug port 7936 adds "-debuggerPort 7936" just before -appid.
				if( fDebugPort > 0 ){
					commands.add( "-debuggerPort" );
					commands.add( String.valueOf(fDebugPort) );
				}
				commands.add( "-appid" );
				commands.add( appID );	

				builder = new MultiPlatformProcessBuilder();
				exitCode = builder.executeJavaCommand( commands, true, monitor );

				// Example: exit 14 with output holding both strings returns quietly. Exit 14 with
				// only one of them reaches the general check below and throws.
				if (exitCode == LAUNCH_FAILURE){
					// this particular simulator session error is ignored
					String errorMessage = builder.getOutput();
					if (errorMessage.contains(IGNORE_ERROR_MESSAGE)
							&& errorMessage.contains(IGNORE_ERROR_MESSAGE_DOMAIN)) {
						return;
					}
				}

				// A cancelled monitor suppresses the error even when the launch failed.
				if (exitCode != 0 && !monitor.isCanceled() ) {
					throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.LaunchingApplicationFailed", builder.getOutput()), null );
				}
			} catch (InterruptedException e) { 
				// Interrupt and I/O failures are logged with their stack trace and rethrown as
				// CoreExceptions.
				GlobalLog.log( e.getLocalizedMessage(), e );
				throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e );
			} catch (IOException e) { 
				GlobalLog.log( e.getLocalizedMessage(), e );
				throw IOSPlugin.createCoreException( Messages.format("IOSLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e );
			}
		}		
	}
}
