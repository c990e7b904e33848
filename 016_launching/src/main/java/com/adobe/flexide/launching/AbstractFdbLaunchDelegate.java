package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;

import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Handles the launch event for the SWF application by passing the work on
 * to an fdb launch handler.
 */
public abstract class AbstractFdbLaunchDelegate extends
        AbstractFlexLaunchDelegate
{
    /**
     * Subclasses supply the handler. It is fetched again on each check and each launch, and both
     * calls go to whatever it returns.
     */
    protected abstract IFdbLaunchHandler getLaunchHandler();
    
    /**
     * Performs a series of checks to ensure that it makes sense to launch the 
     * program.
     * 
     * @param configuration
     * @param mode
     * @param monitor
     * @return true if the launch may go ahead
     * @throws CoreException
     */
    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration,
                                  String mode, IProgressMonitor monitor)
        throws CoreException
    {
        IFlexLaunchConfiguration flexLaunchConfig = 
            getFlexLaunchConfiguration(configuration);
        // The inherited checks run first. If they fail, the handler's checks are skipped and the
        // handler never sees the launch.
        if (! super.preLaunchCheck(configuration, mode, monitor) || 
            ! getLaunchHandler().preLaunchCheck(flexLaunchConfig, LaunchMode.fromModeIdentifier(mode), monitor))
        {
            return false;
        }
       
        return true;
    }
    
    /**
     * Launch the debugging session
     * 
     * @param mgr
     * @param url
     * @param launchMode
     * @param launch
     * @param flexLaunchConfiguration
     * @param monitor
     * @throws CoreException
     */
    @Override
    public Session launch(SessionManager mgr, String url, 
    		LaunchMode launchMode,
    		ILaunch launch,
            IFlexLaunchConfiguration flexLaunchConfiguration,
            IProgressMonitor monitor)
        throws CoreException 
    {
    	// The handler does the whole launch, and whatever it returns, null included, is returned
    	// unchanged.
    	IFdbLaunchHandler launchHandler = getLaunchHandler();
    	return launchHandler.launch(flexLaunchConfiguration, launchMode, launch, monitor);
    }
}
