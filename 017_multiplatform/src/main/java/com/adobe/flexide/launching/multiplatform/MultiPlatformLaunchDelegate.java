/*
 * Runs a multiplatform launch through the launch handler that its configuration selects, and adds
 * checks and debugger wiring around it. Each method wraps the Eclipse configuration in a new
 * MultiPlatformLaunchConfiguration and asks it for its handler. preLaunchCheck rejects the launch
 * if the handler is missing or invalid, the mode is not enabled, or the application does not
 * exist. Otherwise it fires the network monitor command and runs the base checks before the
 * handler's own checks. waitForDebuggerConnection gets the debugger session on a helper thread, by
 * accepting or connecting as the handler chooses. It reports the handler's waiting and stopped
 * callbacks around that wait.
 */
package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.RootContent;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.AbstractFlexLaunchDelegate;
import com.adobe.flexide.launching.FlexDebugMessageException;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.LaunchConfigurationNotValidInfo;
import com.adobe.flexide.launching.LaunchingUtils;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.VersionException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class MultiPlatformLaunchDelegate extends AbstractFlexLaunchDelegate
{	
	/**
	 * Milliseconds (45 seconds) that accept() may wait for the device; the thread resets it to -1
	 * in its finally block.
	 */
	private static final int REMOTE_DEBUG_SOCKET_TIMEOUT = 45000;
	
	/**
	 * Command id run by addNetworkMonitorSupport; the three ids below name its parameters.
	 */
	private static final String NetWorkMonitorCommand = "com.adobe.flexbuilder.monitors.network.disableNetworkMonitorAction";
	
	private static final String launchParam = "com.adobe.flexbuilder.monitors.network.isLaunchedOnDevice";
	private static final String projectParam = "com.adobe.flexbuilder.monitors.network.project";
	private static final String outputFolderPathParam = "com.adobe.flexbuilder.monitors.network.path";
	
	/**
	 * Reads the launch URL as an application descriptor and resolves its root content file name
	 * against it; for example, descriptor file:/out/app-app.xml and file name app.swf give
	 * file:/out/app.swf. Any failure along the way returns null.
	 */
	protected URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode)
	{
		String applicationXml = flexLaunchConfiguration.getLaunchURL(launchMode, false);
		
		URL url;
		
		try
		{
			url = new URL(applicationXml);
		}
		catch (MalformedURLException e)
		{
			return null;
		}
		
		try
		{
			ApplicationXMLModel appXml = new ApplicationXMLModel(url);
			
			RootContent rootContent = appXml.getRootContent();
			if (rootContent == null)
				return null;
			
			String filename = rootContent.getFileName();
			if (filename == null)
				return null;
	
			URL swf = new URL(url, filename);
			
			return swf;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException
	{
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(configuration);
		ILaunchHandler handler = mpLaunchConfiguration.getLaunchHandler();
		
		// A null handler short-circuits before validate is called; any ERROR severity stops the
		// launch after prompting.
		if (handler == null || handler.validate(mpLaunchConfiguration).getSeverity() == IStatus.ERROR)
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_VALIDATED);
			if (prompter != null)
				prompter.handleStatus(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_VALIDATED, new LaunchConfigurationNotValidInfo(mpLaunchConfiguration.getLaunchConfiguration(), mode));
			
			return false;
		}
		boolean isLaunchMethodEnabled = handler.isEnabledForLaunchMode(mode);
		
		if (!isLaunchMethodEnabled)
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_APPLICABLE_FOR_MODE);
			if (prompter != null)
				prompter.handleStatus(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_APPLICABLE_FOR_MODE, mode);
			
			return false;	
		}
		
		// A missing application fails the check without a status prompt.
		if (!mpLaunchConfiguration.getApplication().exists())
			return false;

		// Runs before the base and handler checks, so the monitor command has already run even if
		// one of those checks fails.
		if (handler instanceof IMultiPlatformLaunchHandler)
			addNetworkMonitorSupport(mpLaunchConfiguration.getProject(), ((IMultiPlatformLaunchHandler)handler).isLaunchOnDevice(), monitor);
		
		//Call super.preLaunchCheck(..) before calling the launch handler's preLaunchCheck(..).
		if (!super.preLaunchCheck(configuration, mode, monitor)
				|| !handler.preLaunchCheck(mpLaunchConfiguration, LaunchMode.fromModeIdentifier(mode), monitor))
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Returns null after prompting when no handler is set. Otherwise the handler's system process
	 * is recorded only when it returns no debugger session, and is cleared when it does.
	 */
	public Session launch(SessionManager mgr, String url, LaunchMode launchMode, ILaunch launch, IFlexLaunchConfiguration flexLaunchConfiguration, IProgressMonitor monitor) throws CoreException
	{	
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(flexLaunchConfiguration.getLaunchConfiguration());
		ILaunchHandler handler = ((IMultiPlatformLaunchConfiguration)mpLaunchConfiguration).getLaunchHandler();
		
		if (handler == null )
		{
			IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_FOUND);
			if (prompter != null)
				prompter.handleStatus(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_FOUND, null);
			
			return null;
		}
		
		Session session = handler.launch(mpLaunchConfiguration, launchMode, launch, monitor);
		if (session == null)
		{	
			super.setSystemProcess(handler.getSystemProcess());
		}
		else
		{	
			super.setSystemProcess(null);
		}
		
		return session;
	}
	
	/**
	 * Creates a new wrapper on every call, so each method here builds its own view of the
	 * configuration.
	 */
	protected IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
	{
		return new MultiPlatformLaunchConfiguration(configuration);
	}
	
	@Override
	protected boolean shouldRemoveLaunch(IFlexLaunchConfiguration configuration, LaunchMode launchMode)
	{
		// The handler's isLaunchNeeded result is inverted; non-multiplatform configurations and
		// those without a handler fall back to the base rule.
		if (configuration instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchHandler handler = ((IMultiPlatformLaunchConfiguration)configuration).getLaunchHandler();
			if (handler != null)
				return !handler.isLaunchNeeded(configuration, launchMode.getModeIdentifier());
		}
		
		return super.shouldRemoveLaunch(configuration, launchMode);
	}
	
	/**
	 * Carries the result of the background connection back to the caller, which reads fSession and
	 * fException after join(). The port must be set before start().
	 */
	private class DebuggingConnectionThread extends Thread
	{
		protected Session fSession;
		protected CoreException fException;
		protected int fDebugPort;
		
		public Session getSession()
		{
			return fSession;
		}
		
		public CoreException getException()
		{
			return fException;
		}
		
		public void setDebugPort(int debugPort)
		{
			fDebugPort = debugPort;
		}
	}
	
	/**
	 * In the normal direction the thread starts listening before the handler's waiting callback
	 * runs. In the reversed direction the callback runs first, then the handler's port is passed
	 * in and the thread connects. The caller blocks on join() and rethrows any stored exception.
	 */
	protected Session waitForDebuggerConnection(IFlexLaunchConfiguration flexLaunchConfiguration, final SessionManager manager, final IProgressMonitor monitor) throws CoreException
	{
		final IMultiPlatformLaunchConfiguration mpLaunchConfiguration = 
				(IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(flexLaunchConfiguration.getLaunchConfiguration());
		final IMultiPlatformLaunchHandler handler = mpLaunchConfiguration.getLaunchHandler(); 
		if (handler == null)
			return null;
		
		final boolean isDebugConnectionReversed = handler.isDebugConnectionReversed();
		
		final DebuggingConnectionThread debugThread = new DebuggingConnectionThread() 
		{
			public void run() 
			{
				IProgress launchProgressCallback = createFdbProgressMonitor(manager, monitor);
				try
				{
					if (!isDebugConnectionReversed)
					{
						// The timeout is set just before accept, so a silent device gives up after
						// 45 seconds instead of waiting forever.
						manager.setPreference("$sockettimeout", REMOTE_DEBUG_SOCKET_TIMEOUT); //$NON-NLS-1$
						fSession = manager.accept(launchProgressCallback); 
					}
					else
					{
						try
						{
							fSession = manager.connect(fDebugPort, launchProgressCallback);
						}
						catch (IOException e)
						{
							// A failure whose message equals a fresh VersionException's message is
							// reported with the platform's help link; any other IOException is
							// rethrown to the outer handler.
							if (e.getLocalizedMessage() != null && e.getLocalizedMessage().equals(new VersionException().getLocalizedMessage()))
							{
								fException = new FlexDebugMessageException(MessageFormat.format(
										Messages.getString("MultiPlatformLaunchDelegate.debugTimedOut"), //$NON-NLS-1$
										getDebuggingDeviceConnectionHelpLink(flexLaunchConfiguration)), e);	
							}
							else
							{
								throw e;
							}
						}
						
					}
				} 
				catch (IOException e)
				{
					// A socket timeout gets the generic timed-out message with a localized help
					// URL; other I/O errors go through LaunchingUtils.convertFdbException.
					if (e instanceof SocketTimeoutException)
					{	
						fException = new FlexDebugMessageException(MessageFormat.format(
								com.adobe.flexide.launching.Messages.getString("FlexProcess.debugTimedOut"), //$NON-NLS-1$
								LocalizationUtil.localizeGoURL(getDebuggingDeviceConnectionHelpLink(flexLaunchConfiguration))), e);
					}
					else
					{
						fException = LaunchingUtils.convertFdbException(e, monitor);
					}
				}
				finally
				{
					try
					{
						// Runs on every path, including success, so the timeout is always restored
						// and the handler learns whether a session was made.
						manager.setPreference("$sockettimeout", -1); //$NON-NLS-1$
						handler.debuggerStoppedWaitingForConnection(mpLaunchConfiguration, monitor, fSession != null);
					}
					catch (CoreException e)
					{	
						GlobalLog.log(e.getLocalizedMessage());
					}
				}
			}
		};
		
		// Only the listening mode starts here, so the socket is open before the handler is told to
		// wait.
		if (!isDebugConnectionReversed) debugThread.start();
		
		try
		{		
			handler.debuggerWaitingForConnection(flexLaunchConfiguration, monitor);		
			if (isDebugConnectionReversed) 
			{	
				debugThread.setDebugPort(handler.getDebugPort());
				debugThread.start();
			}
			
			try 
			{
				debugThread.join();	
				if (debugThread.getException() != null)
					throw debugThread.getException();
			} 
			catch (InterruptedException ie) {}
			
			return debugThread.getSession();
		}
		catch (CoreException ex)
		{
			try
			{
				manager.stopListening();
			}
			catch (IOException e)
			{
				GlobalLog.log(e.getMessage());
			}
			throw ex;
		}
		
	}
		
	
	protected String getDebuggingDeviceConnectionHelpLink( IFlexLaunchConfiguration flexLaunchConfiguration )
	{
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(flexLaunchConfiguration.getLaunchConfiguration());
		IPlatform platform = mpLaunchConfiguration.getPlatform();
	
		MultiPlatformManager manager = MultiPlatformManager.getManager();
		// Looks up the help URL under a fixed key for the configuration's platform; the project
		// must be an IMultiPlatformActionScriptProject or the cast fails.
		return manager.getPlatformSpecificHelpURL(platform, "fb47_device_debug_help", (IMultiPlatformActionScriptProject)mpLaunchConfiguration.getProject()); //$NON-NLS-1$
	}
	

	/**
	 * Add support for Network monitor
	 */
	protected void addNetworkMonitorSupport(IActionScriptProject asProject, boolean isLaunchedOnDevice, IProgressMonitor monitor) throws CoreException
	{
		// Builds the command from three string values: the device flag, the project name, and the
		// output folder's OS path. It runs through the workbench handler service with no
		// triggering event. A CommandException is logged and the launch continues.
		try
		{
			IHandlerService handlerService = (IHandlerService) 
			    PlatformUI.getWorkbench().getService(IHandlerService.class);
			
			ICommandService commandService =
					(ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class);
			Command netmonAction = commandService.getCommand(NetWorkMonitorCommand);
			
			Parameterization param1 = new Parameterization(
					netmonAction.getParameter(launchParam), new Boolean(isLaunchedOnDevice).toString());
			Parameterization param2 = new Parameterization(
					netmonAction.getParameter(projectParam), asProject.getProject().getName());
			String outpath = asProject.getOutputContainer().getLocation().toOSString();
			Parameterization param3 = new Parameterization(
					netmonAction.getParameter(outputFolderPathParam), outpath);
			
			ParameterizedCommand parmCommand =
					new ParameterizedCommand(netmonAction, new Parameterization[]{param1, param2, param3});
						
			handlerService.executeCommand(parmCommand, null);
		}
		catch (CommandException ex)
		{
			GlobalLog.log(ex.getLocalizedMessage(), ex);
		}    	
	}
		
}
