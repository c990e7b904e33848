/*
 * Checks whether a Flex application may be launched and then starts an fdb session for it through
 * a SessionManager. preLaunchCheck tests the project and application, may start a .NET server,
 * then runs three LaunchingUtils checks; any failure returns false rather than throwing. launch
 * reads the launch URL, lets registered launch hooks take over, and otherwise calls
 * SessionManager.launch. It passes a progress callback from createFdbProgressMonitor and a
 * notification that reports failures through the prompt status handler. The monitor given to
 * launch is begun with 100 units, and the callback's percent-done steps are charged against those
 * units.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.dotnet.DotNetServerManager;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;

public abstract class AbstractFdbLaunchHandler implements IFdbLaunchHandler 
{

	public AbstractFdbLaunchHandler()
	{
		super();
	}

	/**
	 * Only the run, debug and profile mode identifiers are accepted; because equals is called on
	 * mode, a null mode throws NullPointerException.
	 */
	public boolean isEnabledForLaunchMode(String mode)
    {
        if (mode.equals(ILaunchManager.RUN_MODE)
                || mode.equals(ILaunchManager.DEBUG_MODE)
                || mode.equals(ILaunchManager.PROFILE_MODE))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
	
	/**
	 * A launch is reported as needed only in debug mode; the configuration argument is not
	 * consulted.
	 */
	public boolean isLaunchNeeded(
			IFlexLaunchConfiguration launchConfiguration, String mode) 
	{
		return mode.equals(ILaunchManager.DEBUG_MODE);
	}

	public boolean preLaunchCheck(IFlexLaunchConfiguration flexLaunchConfig, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException 
	{        
	    IActionScriptProject actionScriptProject = flexLaunchConfig.getProject();

        // Make sure the project is open and the application can be found
        
        String projectName = flexLaunchConfig.getProjectName(); 
        // An empty project name skips the project and application checks entirely and goes
        // straight to the cancel test.
        if (projectName.length() > 0)
        {
            String errorMessage = null;
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            // The closed-project test comes first, so a project that exists but is closed gets the
            // not-open message rather than the can't-find message.
            if (project != null && project.exists() && ! project.isOpen())
            {
                errorMessage = MessageFormat.format(Messages.getString("FlexLaunchDelegate.projectNotOpenDuringLaunch"), //$NON-NLS-1$
                                                    projectName);
            }
            else if (actionScriptProject == null)
            {
                errorMessage = MessageFormat.format(Messages.getString("FlexLaunchDelegate.cantFindProjectDuringLaunch"), //$NON-NLS-1$
                                                    projectName);
            }
            else
            {
                IFile application = flexLaunchConfig.getApplication();
                // A null application passes; the launch is refused only when an application file
                // is named but absent.
                if (application != null && ! application.exists())
                {
                    errorMessage = MessageFormat.format(Messages.getString("AbstractFlexLaunchDelegate.cantFindApplicationDuringLaunch"), //$NON-NLS-1$
                                                        flexLaunchConfig.getApplicationName());
                }
            }
    
            if (errorMessage != null)
            {
                // If no prompter is registered, the message is not shown, but the launch is still
                // refused.
                IStatusHandler prompter 
                    = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
                if (prompter != null)
                {
                    prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, errorMessage);
                }
                
                return false;
            }
        }
	    
        // Cancellation is checked only once, after the project checks and before the server start
        // and player checks.
        if (monitor.isCanceled())
            return false;

        // The URL is computed here because the flex pre-launch check and the trust warning below
        // both need it.
        String launchURL = flexLaunchConfig.getLaunchURL(launchMode, false);
	    
	    // If we're launching an ASP server project, we may need to 
		// start the server if it's not running.
	    if (actionScriptProject instanceof FlexProject)
	    {
	    	FlexProject flexProject = (FlexProject) actionScriptProject;
	    	IFlexProjectSettings settings = flexProject.getFlexProjectSettings();
	    	// The .NET server is started only for ASP server projects whose getAspProjectType is
	    	// false; it gets the project location as an OS path and a virtual path of "/" plus the
	    	// project name.
	    	if (settings.getFlexServerType() == FlexServerType.ASP_SERVER && 
	    			!settings.getAspProjectType())
	    	{
	    		DotNetServerManager dotNetServerMgr = DotNetServerManager.getInstance();
	    		dotNetServerMgr.startInstance(
	    				settings.getProjectLocation().toOSString(),
	    				"/" + settings.getProjectName()); //$NON-NLS-1$
	    	}
	    }
	    
        /** Make sure the web player the user has is an AS3 debugger player. */
        if (!LaunchingUtils.checkWebPlayerIsAS3Debugger
                (flexLaunchConfig, launchMode, AbstractFdbLaunchDelegate.PROMPT_STATUS))
        {
            return false;
        }
        // The player check, flex pre-launch check and trust warning run in that order, and the
        // first one returning false stops the launch.
        if (!LaunchingUtils.flexPreLaunchCheck
                (launchURL, launchMode, flexLaunchConfig, monitor))
        {
            return false;
        }
        if (!LaunchingUtils.warnFlashPlayerTrust
                (launchURL, flexLaunchConfig))
        {
            return false;
        }
	    
	    return true;
	}

	/**
	 * Builds the fdb callback that turns the debugger's current/total progress into work units on
	 * the Eclipse monitor and stops listening when the user cancels.
	 */
	protected IProgress createFdbProgressMonitor(
    		final SessionManager sessionManager, final IProgressMonitor monitor)
    {
        return new IProgress()
        {
            // Status variables so we don't publish too quickly
            private boolean isFirstProgressNotification = true;
            // Holds the percent already reported, so that worked() receives only the increase and
            // the increments add up to at most 100, matching beginTask(100) in launch.
            private int previousPercentDone = 0;
            
            public void setProgress(int current, int total)
            {
                if (isFirstProgressNotification)
                {
                    monitor.subTask(Messages
                            .getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger")); //$NON-NLS-1$
                                                         
                    isFirstProgressNotification = false;
                }
                
                // Integer arithmetic: current 3 of total 8 gives 37, and with a previous value of
                // 25 the monitor gets worked(12). A total of zero would raise ArithmeticException.
                int percentDone = (current*100/total);
                if (percentDone != previousPercentDone)
                {
                    monitor.worked(percentDone-previousPercentDone);
                    previousPercentDone = percentDone;
                }
                
                // Cancellation is tested on every progress call; stopListening is then called on
                // the session manager, and any IOException it throws is ignored.
                if (monitor.isCanceled())
                {
                    try
                    {
                        sessionManager.stopListening();
                    }
                    catch (IOException e)
                    {
                        // do nothing.
                    }
                }
            }
        };
    }

	   /**
     * Launches the session.
     */
    public Session launch(final IFlexLaunchConfiguration launchConfiguration, 
    					  final LaunchMode launchMode,
                          final ILaunch launch, IProgressMonitor monitor) 
        throws CoreException
    {
        // The URL is read once; hooks receive it as is, and only the plain launch path adjusts it
        // further.
        String url = launchConfiguration.getLaunchURL(launchMode, false);
        final SessionManager mgr = getSessionManager();
		// Begun with 100 units so that the percent steps from the progress callback map directly
		// onto the task.
		monitor.beginTask("", 100); //$NON-NLS-1$
        
        try
        {
            // Without a URL there is nothing to debug.
            if ((url.length() == 0 || url.equals("about:blank")) //$NON-NLS-1$
                    && launchMode == LaunchMode.DEBUG)
            {
                return null;
            }
            
            // The notification acts only on a non-null exception. A CommandLineException is
            // formatted by LaunchingUtils, and any other exception uses its localized message. A
            // CoreException from the prompter is logged, not rethrown.
            ILaunchNotification launchNotification = new ILaunchNotification()
            {
                public void notify(IOException badLaunchException)
                {
                    try
                    {
                        if (badLaunchException != null)
                        {
                            String text;
                            if (badLaunchException instanceof CommandLineException)
                            {
                                text = LaunchingUtils.getCommandLineExceptionText((CommandLineException) badLaunchException);
                            }
                            else
                            {
                                text = badLaunchException.getLocalizedMessage();
                            }
                            
                            IStatusHandler prompter 
                                = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
                            if (prompter != null)
                            {
                                prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, 
                                                      text);
                            }
                        }
                    }
                    catch (CoreException e)
                    {
                        GlobalLog.log(null, e);
                    }
                }
            };

            
            // If there's a launch hook registered then call it here.
            IExtensionRegistry reg = Platform.getExtensionRegistry();
            // Hooks are tried in registry order, and elements that are null or have no class
            // attribute are skipped. The first hook returning true ends the launch with a null
            // session. A CoreException from creating or running a hook is logged, and the next
            // hook is tried.
            IConfigurationElement[] e = reg.getConfigurationElementsFor(
                "com.adobe.flexide.launching.launchHook"); //$NON-NLS-1$
            for (int i = 0; i < e.length; i++)
            {
                IConfigurationElement el = e[i];
                
                if (el == null || el.getAttribute("class") == null) //$NON-NLS-1$
                    continue;
                
                try
                {
                    ILaunchHook hook 
                        = (ILaunchHook) el.createExecutableExtension("class"); //$NON-NLS-1$

                    // A hook that handles the launch replaces the normal launch
                    if (hook != null && 
                        hook.launch(url, null, launchMode, launchConfiguration,
                            new SubProgressMonitor(monitor, 0)))
                    {
                        return null;
                    }
                }
                catch (CoreException lhe)
                {
                    GlobalLog.log("Couldn't register launch hook extension point", lhe); //$NON-NLS-1$
                }
            }
            
            // Adjusted only after the hooks have declined, so hooks see the unadjusted URL.
            url = PathUtils.adjustUrlForWindowsEncodingProblem(url, false);
            // The callback shares both mgr and monitor with this launch, so cancelling the monitor
            // stops this same session manager from listening.
            IProgress launchProgressCallback = createFdbProgressMonitor(mgr, monitor);
            
            try
            {
                // Debugging is requested only in DEBUG mode; an IOException from the session
                // manager becomes a CoreException through convertFdbException.
                return mgr.launch(url, null, launchMode == LaunchMode.DEBUG, 
                                  launchProgressCallback, launchNotification);
            }
            catch (IOException ex)
            {
                throw LaunchingUtils.convertFdbException(ex, monitor);  
            }
        } 
        finally
        {
        	// Called in finally so the monitor is finished on every path, including the early null
        	// returns and thrown exceptions.
        	monitor.done();
        }
    }

    /**
     * Both launch and the progress callback use the manager returned here, which comes from
     * FlexLaunchUtils; a subclass overriding this changes both.
     */
    public SessionManager getSessionManager()
    {
    	return FlexLaunchUtils.getSessionManager();
    }

	/**
	 * Validation always succeeds here; no field of the configuration is examined.
	 */
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration) 
	{
		return Status.OK_STATUS;
	}

	/**
	 * The body is empty, so waiting for a connection has no effect unless a subclass overrides
	 * this.
	 */
	public void debuggerWaitingForConnection(
			IFlexLaunchConfiguration launchConfiguration,
			IProgressMonitor monitor) throws CoreException 
	{	
	}
}
