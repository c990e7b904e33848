package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformDeployer;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An {@link IMultiPlatformDeployer} for Android SDK
 * 
 * 
 */
public class AndroidDeviceDeployer implements IMultiPlatformDeployer
{
	/**
	 * adb install can exit with 0 while printing a failure, so the output is searched for this
	 * token as well.
	 */
	private static final String ADB_FAILURE_TOKEN = "[INSTALL_FAILED_"; //$NON-NLS-1$

	public void deploy(IMultiPlatformActionScriptProject project, IPath application, String appName, IDevice device, boolean clearAppData, IProgressMonitor monitor) throws CoreException 
	{
		// get adb path
		String adbPath = null;
		try
		{
			adbPath = AndroidPlatformManager.getManager().getADBPath(project);
		}
		catch (AndroidSDKException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(e.getLocalizedMessage(), e);
		}
		
		//
		// Install the application
		//
		try
		{
			// uninstall
			List<String> commands = new ArrayList<String>(); 
			// Uninstall runs only when clearing app data. Its exit code is ignored, so a missing
			// earlier install does not stop the deploy.
			if (clearAppData)
			{
				commands.add(adbPath);
				
				if (device != null)
				{
					commands.add("-s");
					commands.add(device.getID());
				}
				
				commands.add("uninstall");
				commands.add(appName);
				
				MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
				pb.execute(commands, monitor);
			}
			
			// Checked between the two steps, so cancelling during uninstall skips install and
			// returns without error.
			if (monitor.isCanceled())
			{
				return;
			}
			
			// install
			commands = new ArrayList<String>(); 
			commands.add(adbPath);
			
			if (device != null)
			{
				commands.add("-s");
				commands.add(device.getID());
			}
			
			commands.add("install");
			// Without clearing, -r reinstalls over the existing app and keeps its data. When
			// clearing, the uninstall above already removed it.
			if (!clearAppData)
			{
				commands.add("-r");
			}
			commands.add(PathUtils.adjustUrlForWindowsEncodingProblem(application.toOSString(), true));
        	
           	MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
    		int exitCode = pb.execute(commands, monitor);

    		// At this point the deployment has terminated.  Check that it did not fail.
    		if (!isProcessSucessful(exitCode, pb.getOutput()) && !monitor.isCanceled())
    		{
    			// A failed install is reported only if the user did not cancel.
    			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.DeployingFailed", pb.getOutput()), null); //$NON-NLS-1$
    		}
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
	}

	/**
	 * Helper method to determine if a install was successful or not.  A 0 exit code alone
	 * is not enough; the output is also checked for the install failure token.
	 * 
	 * @param exitCode The exit code returned
	 * @param output The output from the installer
	 * @return Whether the process was sucessful or not
	 */
	private boolean isProcessSucessful(int exitCode, String output) 
	{
		// Example: exit 0 with output containing "[INSTALL_FAILED_" gives false; exit 0 with null
		// or empty output gives true.
		if (exitCode != 0)
		{
			return false;
		}
		
		// Output containing the failure token means the install failed.
		if (output != null && output.length() > 0)
		{
			return !output.trim().contains(ADB_FAILURE_TOKEN);
		}
		
		return true;
	}
}
