package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;
import com.adobe.flexide.launching.internal.playertrust.PlayerTrustWarningTracker;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.Player;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

/**
 * Checks made before a launch, and the messages of launch errors.
 */
public class LaunchingUtils
{
	private LaunchingUtils()
	{
	}

	/**
	 * Shows message through the prompter as a LAUNCH_FAILED status.
	 */
	private static void promptLaunchFailed(IStatus promptStatus, String message) throws CoreException
	{
		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(promptStatus);
		if (prompter != null)
			prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, message);
	}

	/**
	 * Asks the user through the prompter whether to go on despite message.
	 *
	 * @return false only when the user declined
	 */
	private static boolean promptWarning(String message) throws CoreException
	{
		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFlexLaunchDelegate.PROMPT_STATUS);
		if (prompter == null)
			return true;
		Object answer = prompter.handleStatus(FlexLaunchStatus.LAUNCH_WARNING, message);
		return !Boolean.FALSE.equals(answer);
	}

	/**
	 * A web application is debugged in the debugger version of Flash Player: in debug mode, the
	 * debugger library must find a player for the URL, or the session could never connect.
	 *
	 * @return false (after telling the user) when no player can open the URL for debugging
	 */
	public static boolean checkWebPlayerIsAS3Debugger(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, IStatus promptStatus) throws CoreException
	{
		if (launchMode != LaunchMode.DEBUG || launchConfiguration instanceof IApolloLaunchConfiguration)
			return true;
		String url = launchConfiguration.getLaunchURL(launchMode, false);
		if (url.length() == 0 || url.equals("about:blank")) //$NON-NLS-1$
			return true;

		Player player = FlexLaunchUtils.getSessionManager().playerForUri(url, null);
		if (player == null)
		{
			promptLaunchFailed(promptStatus, MessageFormat.format(Messages.getString("LaunchingUtils.noDebugPlayer"), url)); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Checks that there is a URL to launch: only a debug launch may have none (it waits for the
	 * application to connect).
	 *
	 * @return false (after telling the user) when the launch can't go on
	 */
	public static boolean flexPreLaunchCheck(String launchURL, LaunchMode launchMode,
			IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor) throws CoreException
	{
		if (monitor != null && monitor.isCanceled())
			return false;
		if ((launchURL == null || launchURL.trim().length() == 0) && launchMode != LaunchMode.DEBUG)
		{
			promptLaunchFailed(AbstractFlexLaunchDelegate.PROMPT_STATUS, MessageFormat.format(
					Messages.getString("LaunchingUtils.noURL"), launchConfiguration.getLaunchConfiguration().getName())); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * A local SWF whose folder was just removed from the Flash Player trust file keeps its old
	 * trust in a player that is already running: the user is warned, once per change.
	 *
	 * @return false when the user chose not to launch
	 */
	public static boolean warnFlashPlayerTrust(String launchURL, IFlexLaunchConfiguration launchConfiguration)
			throws CoreException
	{
		File file = toLocalFile(launchURL);
		if (file == null || file.getParentFile() == null)
			return true;
		IPath directory = new Path(file.getParentFile().getAbsolutePath());
		PlayerTrustWarningTracker tracker = PlayerTrustWarningTracker.getInstance();
		if (!tracker.doesDirectoryNeedWarning(directory) || !tracker.isPlayerAlreadyLoaded())
			return true;
		tracker.removeDirectoryFromWarningList(directory);
		return promptWarning(MessageFormat.format(Messages.getString("LaunchingUtils.playerTrustChanged"), directory.toOSString())); //$NON-NLS-1$
	}

	/**
	 * A device can't reach a server on the computer's localhost: warns when the configuration's
	 * URL points there.
	 */
	public static void warnLocalHostServer(IFlexLaunchConfiguration launchConfiguration) throws CoreException
	{
		String url = launchConfiguration.getLaunchURL(LaunchMode.RUN, false);
		String host = null;
		try
		{
			host = new URI(url).getHost();
		}
		catch (URISyntaxException e)
		{
		}
		if ("localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host)) //$NON-NLS-1$ //$NON-NLS-2$
			promptWarning(MessageFormat.format(Messages.getString("LaunchingUtils.localHostServer"), url)); //$NON-NLS-1$
	}

	/**
	 * @return the file of a file: URL or a plain path, or null for any other URL
	 */
	private static File toLocalFile(String url)
	{
		if (url == null || url.length() == 0)
			return null;
		try
		{
			URI uri = new URI(url);
			if ("file".equalsIgnoreCase(uri.getScheme())) //$NON-NLS-1$
				return new File(uri);
			if (uri.getScheme() != null && uri.getScheme().length() > 1)
				return null;
		}
		catch (URISyntaxException | IllegalArgumentException e)
		{
		}
		return new File(url);
	}

	/**
	 * The message of a launcher that failed: its error, the command line and what it printed.
	 */
	public static String getCommandLineExceptionText(CommandLineException e)
	{
		StringBuilder text = new StringBuilder();
		if (e.getLocalizedMessage() != null)
			text.append(e.getLocalizedMessage());

		String[] commandLine = e.getCommandLine();
		if (commandLine != null && commandLine.length > 0)
		{
			StringBuilder command = new StringBuilder();
			for (String arg : commandLine)
			{
				if (command.length() > 0)
					command.append(' ');
				command.append(arg.indexOf(' ') >= 0 ? '"' + arg + '"' : arg);
			}
			text.append("\n\n").append(MessageFormat.format(Messages.getString("LaunchingUtils.commandLine"), command)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String output = e.getCommandOutput();
		if (output != null && output.trim().length() > 0)
			text.append("\n\n").append(MessageFormat.format(Messages.getString("LaunchingUtils.commandOutput"), output.trim())); //$NON-NLS-1$ //$NON-NLS-2$

		text.append("\n\n").append(MessageFormat.format(Messages.getString("LaunchingUtils.exitValue"), Integer.toString(e.getExitValue()))); //$NON-NLS-1$ //$NON-NLS-2$
		return text.toString();
	}

	/**
	 * Turns an error of the debugger library into a launch error with a message for the user; a
	 * cancelled launch gives a CANCEL status.
	 */
	public static CoreException convertFdbException(IOException e, IProgressMonitor monitor)
	{
		if (monitor != null && monitor.isCanceled())
			return new CoreException(new Status(IStatus.CANCEL, FlexLaunchingPlugin.PLUGIN_ID, IStatus.CANCEL,
					Messages.getString("LaunchingUtils.cancelled"), e)); //$NON-NLS-1$

		String message;
		if (e instanceof CommandLineException)
			message = getCommandLineExceptionText((CommandLineException)e);
		else if (e instanceof SocketTimeoutException)
			message = MessageFormat.format(Messages.getString("FlexProcess.debugTimedOut"), ""); //$NON-NLS-1$ //$NON-NLS-2$
		else if (e instanceof FileNotFoundException)
			message = MessageFormat.format(Messages.getString("LaunchingUtils.fileNotFound"), e.getLocalizedMessage()); //$NON-NLS-1$
		else
			message = MessageFormat.format(Messages.getString("LaunchingUtils.launchError"), //$NON-NLS-1$
					e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getClass().getName());
		return new FlexDebugMessageException(message, e);
	}

	/**
	 * @return the folder of the SDK the configuration's project builds with
	 * @throws CoreException when the project or its SDK can't be found
	 */
	public static IPath getAIRDir(IApolloLaunchConfiguration launchConfiguration) throws CoreException
	{
		IActionScriptProject project = launchConfiguration.getProject();
		if (project == null)
		{
			throw new CoreException(FlexLaunchingPlugin.createStatusError(MessageFormat.format(
					com.adobe.flexide.launching.air.Messages.getString("ApolloLaunchDelegate.cannotFindProject"), //$NON-NLS-1$
					launchConfiguration.getProjectName()), null));
		}
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		if (sdk == null)
		{
			throw new CoreException(FlexLaunchingPlugin.createStatusError(MessageFormat.format(
					com.adobe.flexide.launching.air.Messages.getString("ApolloLaunchDelegate.cannotFindSdk"), //$NON-NLS-1$
					project.getProjectSettings().getFlexSDKName(), project.getProject().getName()), null));
		}
		return sdk.getLocation();
	}

	/**
	 * The settings adl runs the application with: the SDK's adl, the runtime beside it (when the
	 * SDK has one for this system), and the configuration's security policy, publisher id,
	 * profile, screen size, DPI and arguments.
	 *
	 * @return the settings, or null when the SDK can't be found
	 */
	public static AIRLaunchInfo getAIRLaunchInfo(IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode)
	{
		IPath sdkDir;
		try
		{
			sdkDir = getAIRDir(launchConfiguration);
		}
		catch (CoreException e)
		{
			return null;
		}
		if (sdkDir == null)
			return null;

		boolean windows = Platform.OS_WIN32.equals(Platform.getOS());
		AIRLaunchInfo info = new AIRLaunchInfo();
		info.airDebugLauncher = sdkDir.append("bin").append(windows ? "adl.exe" : "adl").toFile(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		String runtimeOS = windows ? "win" : Platform.OS_MACOSX.equals(Platform.getOS()) ? "mac" : null; //$NON-NLS-1$ //$NON-NLS-2$
		if (runtimeOS != null)
		{
			File runtimeDir = sdkDir.append("runtimes").append("air").append(runtimeOS).toFile(); //$NON-NLS-1$ //$NON-NLS-2$
			if (runtimeDir.isDirectory())
				info.airRuntimeDir = runtimeDir;
		}

		IPath policy = launchConfiguration.getApolloSecurityPolicy();
		if (policy != null && !policy.isEmpty())
			info.airSecurityPolicy = policy.toFile();

		info.airPublisherID = launchConfiguration.getAIRPublisherID();
		String arguments = launchConfiguration.getApolloCommandLineArguments();
		info.applicationArguments = arguments;
		info.applicationArgumentsArray = arguments == null ? new String[0] : DebugPlugin.parseArguments(arguments);
		info.profile = launchConfiguration.getAIRProfile();
		info.screenSize = launchConfiguration.getAIRScreenSize();
		info.dpi = launchConfiguration.getAIRDPI();
		return info;
	}
}
