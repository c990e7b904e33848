/*
 * Installs a packaged iOS application on a connected device by running adt.jar, found under the
 * project's packager root, in a separate Java process. When cleanAppData is set, an uninstall of
 * appIdentifier runs first. The install runs only if the monitor has not been cancelled by then.
 * Failing to locate the SDK, an I/O or interrupt error, or a non-zero install exit code all
 * surface as CoreException.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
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
import org.eclipse.core.runtime.Platform;

public class IOSDeviceDeployer implements IMultiPlatformDeployer
{	
	public void deploy(IMultiPlatformActionScriptProject project,
			IPath packagedLocation, String appIdentifier, IDevice device,
			boolean cleanAppData, IProgressMonitor monitor) throws CoreException 
	{
		monitor.setTaskName(Messages.getString("IOSLaunchStatus.InstallingOnDevice"));
		
		// If the SDK root cannot be resolved, the IOException is logged and deploy fails with
		// a CoreException.
		String sRootSDK = null;
		try 
		{
			IPath rootSDK = IPAPackager.getPackagerRootPath(project);
			sRootSDK = rootSDK.append("adt.jar").toOSString();
		} 
		catch (IOException ioe) 
		{
			GlobalLog.log(ioe.getMessage());
			String displayMessage = Messages.format("IOSLaunchHandler.DeployingFailed", ioe.getLocalizedMessage());
			throw IOSPlugin.createCoreException(displayMessage, ioe);
		}

		// The cast happens before the null check, so a device that is not an IIOSDevice throws
		// ClassCastException. A null device passes the cast and is then skipped by the check
		// below.
		IIOSDevice iosDevice = (IIOSDevice)device;
		if (sRootSDK != null && device != null) 
		{
			try 
			{
				List<String> commands = new ArrayList<String>();
				if (cleanAppData) 
				{
					commands.add(IPAPackager.getJavaBinary());
					// The -d32 flag is added on Mac OS X only; other systems get the plain java
					// invocation.
					if (Platform.getOS().equals(Platform.OS_MACOSX)) 
						commands.add("-d32");

					commands.add("-jar");
					commands.add(sRootSDK);
					commands.add("-uninstallApp");
					commands.add("-platform");
					commands.add("ios");				
					commands.add("-device");
					commands.add(String.valueOf(iosDevice.getHandle()));
					commands.add("-appid");
					commands.add(appIdentifier);		
					// The uninstall's return code is not checked, so a failed uninstall does not
					// stop the install.
					new MultiPlatformProcessBuilder().executeJavaCommand(commands, true, monitor);
				}
				
				// Cancelling during the uninstall skips the install and returns without an error.
				if (!monitor.isCanceled()) 
				{
					commands = new ArrayList<String>();
					commands.add(IPAPackager.getJavaBinary());
					if (Platform.getOS().equals(Platform.OS_MACOSX)) 
						commands.add("-d32");

					commands.add("-jar");
					commands.add(sRootSDK);
					commands.add("-installApp");
					commands.add("-platform");
					commands.add("ios");
					commands.add("-device");
					commands.add(String.valueOf(iosDevice.getHandle()));
					commands.add("-package");
					// The package path goes through PathUtils before it is passed to adt.
					commands.add(PathUtils.adjustUrlForWindowsEncodingProblem(packagedLocation.toOSString(), true));
					
					MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
					int returnCode = pb.executeJavaCommand(commands, true, monitor);	
					// A non-zero code after the user cancels is not reported; otherwise the
					// process output becomes the error message.
					if (returnCode != 0 && !monitor.isCanceled()) // 0 is success
					{
						String errorMessage = Messages.format("IOSLaunchHandler.DeployingFailed", pb.getOutput());
						throw IOSPlugin.createCoreException(errorMessage, null);
					}
				}
			} 
			catch (InterruptedException ie) 
			{
				GlobalLog.log(ie.getLocalizedMessage(), ie);
				String displayMessage = Messages.format("IOSLaunchHandler.DeployingFailed",
						ie.getLocalizedMessage());
					throw IOSPlugin.createCoreException(displayMessage, ie);
			} 
			catch (IOException ioe) 
			{
				GlobalLog.log(ioe.getLocalizedMessage(), ioe);
				String displayMessage = Messages.format("IOSLaunchHandler.DeployingFailed", ioe.getLocalizedMessage());
				throw IOSPlugin.createCoreException(displayMessage, ioe);
			}
		}
	}
}
