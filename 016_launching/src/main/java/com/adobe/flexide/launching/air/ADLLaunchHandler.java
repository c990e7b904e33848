/*
 * Launches an application described by a launch configuration through the debugger's
 * SessionManager, after checking that the launcher file and runtime directory named by its
 * AIRLaunchInfo exist. preLaunchCheck resolves the AIR directory only for
 * IApolloLaunchConfiguration instances and reports any problem through the debug plugin's prompt
 * status handler. launch builds the URL, a notification that reports later IOExceptions through
 * that same handler, and a progress callback, then passes them to SessionManager.launch. Debugging
 * is requested only in DEBUG mode.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.AbstractFdbLaunchDelegate;
import com.adobe.flexide.launching.AbstractFdbLaunchHandler;
import com.adobe.flexide.launching.FlexLaunchStatus;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.LaunchingUtils;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStatusHandler;

public class ADLLaunchHandler extends AbstractFdbLaunchHandler
{
    private static final String ID = "com.adobe.flexide.launching.ADLLaunchHandler";
    
	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
	{
        String errorMessage = null;
        
        IPath airDir = null;
        // A CoreException here leaves airDir null, so the file checks below are skipped and only
        // the exception's message is reported.
        try
        {
            if (launchConfiguration instanceof IApolloLaunchConfiguration)
                airDir = LaunchingUtils.getAIRDir((IApolloLaunchConfiguration)launchConfiguration);
        }
        catch (CoreException e)
        {
            errorMessage = e.getLocalizedMessage();
        }
        
        // airDir is set only inside the instanceof branch, so the cast below always applies to an
        // IApolloLaunchConfiguration.
        if (airDir != null)
        {
            AIRLaunchInfo airLaunchInfo = LaunchingUtils.getAIRLaunchInfo((IApolloLaunchConfiguration)launchConfiguration, launchMode);
            if (airLaunchInfo != null)
            {
                File airDebugLauncher = airLaunchInfo.airDebugLauncher;
                // A null launcher or runtime field counts as not configured and passes. The
                // runtime directory is checked only when the launcher check passes, so at most one
                // message is produced.
                if (airDebugLauncher != null && !airDebugLauncher.exists())
                    errorMessage = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.fileDoesNotExist"), airDebugLauncher);
                else
                {
                    File runtimeDir = airLaunchInfo.airRuntimeDir;
                    if (runtimeDir != null && !runtimeDir.exists())
                        errorMessage = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.dirDoesNotExist"), runtimeDir);
                }
            }
        }
        
        if (errorMessage != null)
        {
            // If no handler is registered, false is still returned, so the launch stops without a
            // prompt.
            IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
            if (prompter != null)
                prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, errorMessage);
            return false;
        }
        
        return true;
    }
	
	@Override
	public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
        String url = launchConfiguration.getLaunchURL(launchMode, false);

        SessionManager mgr = getSessionManager();
        
        // The progress callback created below reports against this 100-unit task, and the finally
        // block calls done whether the launch succeeds or throws.
        monitor.beginTask("", 100);
        Session session;
        try
        {
	        // Create a notification object to be called if the flash debugger fails later on
	        ILaunchNotification launchNotification = new ILaunchNotification()
	        {
	            // This runs after launch has returned, when there is no caller to receive an
	            // exception. A null argument reports nothing, and a CoreException from the handler
	            // is logged.
	            public void notify(IOException ioe)
	            {
	                try 
	                {
	                    if (ioe != null)
	                    {
	                        String text;
	                        if (ioe instanceof CommandLineException)
	                            text = LaunchingUtils.getCommandLineExceptionText((CommandLineException)ioe);
	                        else
	                            text = ioe.getLocalizedMessage();
	                        
	                        IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
	                        if (prompter != null)
	                            prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, text);
	                    }
	                }
	                catch (CoreException e)
	                {
	                    GlobalLog.log(null, e);
	                }
	            }
	        };

            // The cast requires an IApolloLaunchConfiguration. Any other type throws
            // ClassCastException before the session manager is reached, and monitor.done still
            // runs.
            AIRLaunchInfo airLaunchInfo = getAIRLaunchInfo((IApolloLaunchConfiguration)launchConfiguration, launchMode);
	        url = PathUtils.adjustUrlForWindowsEncodingProblem(url, false);
	        
	        // Construct a progress monitor to try loading the launch.
	        IProgress launchProgressCallback = createFdbProgressMonitor(mgr, monitor);

	        try
	        {
	            // The boolean is true only for LaunchMode.DEBUG. Any other mode launches without a
	            // debug connection request.
	            session = mgr.launch(url, airLaunchInfo, launchMode == LaunchMode.DEBUG, launchProgressCallback, launchNotification);
	        }
	        catch (IOException e)
	        {
	            // Only IOExceptions are converted into a CoreException here. Runtime exceptions
	            // propagate unchanged.
	            throw LaunchingUtils.convertFdbException(e, monitor);
	        }
        }
        finally
        {
            // Move past the main loading code before returning the session.
            monitor.done();
        }
        return session;
    }

    /**
     * launch obtains its launch info through this protected method, so a subclass can replace it.
     * preLaunchCheck calls LaunchingUtils directly instead.
     */
    protected AIRLaunchInfo getAIRLaunchInfo(IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode)
    {
        return LaunchingUtils.getAIRLaunchInfo(launchConfiguration, launchMode);
    }

    public String getName()
    {
        return Messages.getString("ADLLaunchHandler.Name");
    }

    public String getId()
    {
        return ID;
    }
}
