/*
 * Runs the project's adb executable with the start-server or kill-server command through
 * MultiPlatformProcessBuilder and turns every failure into a CoreException. Both methods follow
 * the same steps: get the adb path from AndroidPlatformManager, replace a null monitor, build the
 * command list, and run the process to completion. A nonzero exit code counts as a failure unless
 * the monitor was canceled. SDK lookup errors keep their own message, while process failures get a
 * localized message built from the process output or the exception text.
 */
package com.adobe.flexide.multiplatform.android.internal;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.launching.Messages;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/*******************************************************************************
 * 
 * Util for ADB server.
 *
 */
public class ADBServer
{
	// util methods
	public static void startServer(IMultiPlatformActionScriptProject fProject, IProgressMonitor monitor) throws CoreException
	{
		String adbPath = null;
		try
		{
			// A failed SDK lookup surfaces as a CoreException that carries the original message
			// and cause.
			adbPath = AndroidPlatformManager.getManager().getADBPath(fProject);
		}
		catch (AndroidSDKException e)
		{
			throw AndroidPlugin.createCoreException(e.getLocalizedMessage(), e);
		}
		
		// A default monitor is needed because isCanceled is called after the process ends, and a
		// null monitor would throw there.
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}
		
		List<String> commands = new ArrayList<String>();
		commands.add(adbPath);
		commands.add("start-server"); //$NON-NLS-1$
        	
       	MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
		int exitCode;
		try
		{
			exitCode = pb.execute(commands, monitor);

			// At this point start server has terminated.  Check that it did not fail.
			if (exitCode != 0 && !monitor.isCanceled())
			{
				// A nonzero exit is reported with the captured process output as the message
				// argument and no cause. A canceled run with a nonzero exit returns without an
				// error.
				throw AndroidPlugin.createCoreException(Messages.format("ADBServer.StartServerFailed", pb.getOutput()), null); //$NON-NLS-1$
			}
		}
		catch (InterruptedException e)
		{
			// An interruption while waiting and a failure to start or read the process both become
			// the same localized failure, keeping the original exception as the cause.
			throw AndroidPlugin.createCoreException(Messages.format("ADBServer.StartServerFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw AndroidPlugin.createCoreException(Messages.format("ADBServer.StartServerFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
	}


	public static int killServer(IMultiPlatformActionScriptProject fProject, IProgressMonitor monitor) throws CoreException
	{
		String adbPath = null;
		try
		{
			adbPath = AndroidPlatformManager.getManager().getADBPath(fProject);
		}
		catch (AndroidSDKException e)
		{
			throw AndroidPlugin.createCoreException(e.getLocalizedMessage(), e);
		}
		
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}
		
		List<String> commands = new ArrayList<String>();
		commands.add(adbPath);
		commands.add("kill-server"); //$NON-NLS-1$
		
		int exitCode = -1;
        	
       	MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
		try
		{
			exitCode = pb.execute(commands, monitor);

			// At this point kill server has terminated.  Check that it did not fail.
			if (exitCode != 0 && !monitor.isCanceled())
			{
				throw AndroidPlugin.createCoreException(Messages.format("ADBServer.KillServerFailed", pb.getOutput()), null); //$NON-NLS-1$
			}
		}
		catch (InterruptedException e)
		{
			throw AndroidPlugin.createCoreException(Messages.format("ADBServer.KillServerFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw AndroidPlugin.createCoreException(Messages.format("ADBServer.KillServerFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		// This is reached only when the exit code is 0 or the monitor was canceled. For example,
		// exit 1 with a canceled monitor returns 1, while exit 1 without cancellation throws
		// instead.
		return exitCode;
	}
	
}
