/*
 * Starts an already deployed app on an Android device or emulator by running "adb shell am start"
 * with the MAIN action and the app's AppEntry activity. The adb path comes from
 * AndroidPlatformManager for the project. Every failure is logged through GlobalLog and rethrown
 * as a CoreException, and a nonzero exit counts as a failure only when the monitor was not
 * canceled.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformLauncher;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An {@link IMultiPlatformLauncher} for Android SDK
 * 
 */
public class AndroidApplicationLauncher implements IMultiPlatformLauncher
{

	public void launch(IMultiPlatformActionScriptProject project,
			String appID, IDevice device, IProgressMonitor monitor)
			throws CoreException {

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

		// launch AppEntry Intent using adb
		try
		{
			List<String> commands = new ArrayList<String>();
			commands.add(adbPath);
			// With a device, -s and its ID send the command to that device; with a null device,
			// adb chooses the target itself.
			if (device != null)
			{
				commands.add("-s");
				commands.add(device.getID());
			}
			commands.add("shell");
			commands.add("am");
			commands.add("start");
			commands.add("-a");
			commands.add("android.intent.action.MAIN");
			commands.add("-n");
			// The component is the app ID, a slash and a class name relative to the package. For
			// example, appID my.app gives my.app/.AppEntry, which am resolves inside package
			// my.app.
			commands.add(appID + "/" + "." + "AppEntry");
			

			MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
			int exitCode = pb.execute(commands, monitor);

			// The monitor is used here without a null check, so callers must pass a non-null
			// monitor whenever the exit code can be nonzero.
			if (exitCode != 0 && !monitor.isCanceled())
			{
				throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.LaunchingApplicationFailed", pb.getOutput()), null); //$NON-NLS-1$
			}
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}

	}
}
