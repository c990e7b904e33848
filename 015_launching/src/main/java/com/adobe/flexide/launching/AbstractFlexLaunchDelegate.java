package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base of the Flex launch delegates. A launch wraps the configuration, lets the subclass launch
 * through the shared session manager, waits in debug mode for the application to connect, and
 * adds a debug target for the session (or the started process) to the launch.
 */
public abstract class AbstractFlexLaunchDelegate extends LaunchConfigurationDelegate
{
	/**
	 * The debug UI's prompter: handing it another status shows that status through the handler
	 * registered for it.
	 */
	public static final IStatus PROMPT_STATUS = new Status(IStatus.INFO, "org.eclipse.debug.ui", 200, "", null); //$NON-NLS-1$ //$NON-NLS-2$

	/** The process the subclass's launch started, when there is no debug session. */
	private Process fSystemProcess;

	/**
	 * Wraps a launch configuration of this delegate's type.
	 */
	protected abstract IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration);

	/**
	 * @return the SWF the launch is expected to run, or null when it can't be told
	 */
	protected abstract URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode);

	/**
	 * Launches the URL.
	 *
	 * @return the debugger session, or null when there is none (yet)
	 */
	public abstract Session launch(SessionManager mgr, String url, LaunchMode launchMode, ILaunch launch,
			IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor) throws CoreException;

	protected void setSystemProcess(Process process)
	{
		fSystemProcess = process;
	}

	protected Process getSystemProcess()
	{
		return fSystemProcess;
	}

	/**
	 * Refuses the launch when the configuration has no launch handler or its handler doesn't take
	 * the mode.
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
			throws CoreException
	{
		if (!super.preLaunchCheck(configuration, mode, monitor))
			return false;

		IFlexLaunchConfiguration flexConfiguration = getFlexLaunchConfiguration(configuration);
		ILaunchHandler handler = flexConfiguration.getLaunchHandler();
		String error = null;
		if (handler == null)
			error = MessageFormat.format(Messages.getString("AbstractFlexLaunchDelegate.noLaunchHandler"), configuration.getName()); //$NON-NLS-1$
		else if (!handler.isEnabledForLaunchMode(mode))
			error = MessageFormat.format(Messages.getString("AbstractFlexLaunchDelegate.modeNotSupported"), mode, handler.getName()); //$NON-NLS-1$

		if (error != null)
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(PROMPT_STATUS);
			if (prompter != null)
				prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, error);
			return false;
		}
		return monitor == null || !monitor.isCanceled();
	}

	/**
	 * Builds only the configuration's project (and what it references).
	 */
	@Override
	protected IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode) throws CoreException
	{
		IProject[] projects = getProjectsForProblemSearch(configuration, mode);
		return projects == null ? null : computeReferencedBuildOrder(projects);
	}

	/**
	 * Errors in the configuration's project are reported before launching.
	 */
	@Override
	protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode) throws CoreException
	{
		IActionScriptProject project = getFlexLaunchConfiguration(configuration).getProject();
		if (project == null || project.getProject() == null || !project.getProject().isAccessible())
			return null;
		return new IProject[] { project.getProject() };
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		if (monitor == null)
			monitor = new NullProgressMonitor();

		IFlexLaunchConfiguration flexConfiguration = getFlexLaunchConfiguration(configuration);
		SessionManager mgr = FlexLaunchUtils.getSessionManager();
		LaunchMode launchMode = LaunchMode.fromModeIdentifier(mode);
		String url = flexConfiguration.getLaunchURL(launchMode, false);

		fSystemProcess = null;
		Session session;
		try
		{
			session = launch(mgr, url, launchMode, launch, flexConfiguration, monitor);

			// No session in debug mode: the application is started elsewhere (or by a hook) and
			// connects back to the debugger.
			if (session == null && launchMode == LaunchMode.DEBUG && !monitor.isCanceled())
			{
				ILaunchHandler handler = flexConfiguration.getLaunchHandler();
				if (handler != null && handler.isLaunchNeeded(flexConfiguration, mode))
					session = waitForDebuggerConnection(flexConfiguration, mgr, monitor);
			}
		}
		catch (CoreException e)
		{
			if (e.getStatus().getException() instanceof CommandLineException)
			{
				CommandLineException cle = (CommandLineException)e.getStatus().getException();
				throw new FlexDebugMessageException(getExceptionPrefaceText(cle) + "\n\n" //$NON-NLS-1$
						+ LaunchingUtils.getCommandLineExceptionText(cle), cle);
			}
			throw e;
		}

		if (session != null)
		{
			new FlexDebugTarget(launch, session, url);
		}
		else if (fSystemProcess != null)
		{
			DebugPlugin.newProcess(launch, fSystemProcess, url);
		}
		else if (launchMode == LaunchMode.RUN && flexConfiguration.getLaunchHandler() != null)
		{
			// A web application run in the browser: the launch lasts as long as the browser
			// process that was handed the URL (a launch with nothing in it would never end).
			Process browser = flexConfiguration.getLaunchHandler().getSystemProcess();
			if (browser != null)
				DebugPlugin.newProcess(launch, browser, url);
		}

		if (shouldRemoveLaunch(flexConfiguration, launchMode))
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
	}

	/**
	 * True when the launch has nothing to show: the handler needs no launch for the mode, or a
	 * launch that started nothing.
	 */
	protected boolean shouldRemoveLaunch(IFlexLaunchConfiguration configuration, LaunchMode launchMode)
	{
		ILaunchHandler handler = configuration.getLaunchHandler();
		return handler == null || !handler.isLaunchNeeded(configuration, launchMode.getModeIdentifier());
	}

	/**
	 * Waits for the launched application to connect to the debugger.
	 *
	 * @return the session, or null when the wait was cancelled
	 */
	protected Session waitForDebuggerConnection(IFlexLaunchConfiguration flexLaunchConfiguration,
			SessionManager manager, IProgressMonitor monitor) throws CoreException
	{
		ILaunchHandler handler = flexLaunchConfiguration.getLaunchHandler();
		Session session = null;
		monitor.beginTask("", 100); //$NON-NLS-1$
		try
		{
			handler.debuggerWaitingForConnection(flexLaunchConfiguration, monitor);
			session = manager.accept(createFdbProgressMonitor(manager, monitor));
		}
		catch (SocketTimeoutException e)
		{
			throw new FlexDebugMessageException(MessageFormat.format(
					Messages.getString("FlexProcess.debugTimedOut"), ""), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IOException e)
		{
			if (monitor.isCanceled())
				return null;
			throw LaunchingUtils.convertFdbException(e, monitor);
		}
		finally
		{
			handler.debuggerStoppedWaitingForConnection(flexLaunchConfiguration, monitor, session != null);
			monitor.done();
		}
		return session;
	}

	/**
	 * Text put before the launcher's error, the command line and its output.
	 */
	protected String getExceptionPrefaceText(CommandLineException e)
	{
		return Messages.getString("AbstractFlexLaunchDelegate.launchFailed"); //$NON-NLS-1$
	}

	/**
	 * Turns debugger connection progress into monitor work. The monitor is expected to have begun a
	 * task of 100 units.
	 */
	protected IProgress createFdbProgressMonitor(final SessionManager mgr, final IProgressMonitor monitor)
	{
		return new IProgress()
		{
			private boolean isFirstProgressNotification = true;
			private int previousPercentDone = 0;

			public void setProgress(int current, int total)
			{
				if (isFirstProgressNotification)
				{
					monitor.subTask(Messages.getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger")); //$NON-NLS-1$
					isFirstProgressNotification = false;
				}

				int percentDone = total == 0 ? 0 : (current * 100) / total;
				if (percentDone != previousPercentDone)
				{
					monitor.worked(percentDone - previousPercentDone);
					previousPercentDone = percentDone;
				}
				if (monitor.isCanceled())
				{
					try
					{
						mgr.stopListening();
					}
					catch (IOException e)
					{
					}
				}
			}
		};
	}

}
