package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;

import flash.tools.debugger.Session;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;

/**
 * Implementors of this interface are responsible for launching (or attaching to) Flex applications.
 * 
 */
public interface ILaunchHandler
{
    /**
     * Gets a constant id for the handler.  Once shipped, this can not be changed
     * and is used to identify the handler.  Example "com.adobe.flexide.launching.FlexLaunchHandler"
     * 
     * @return the unique id for the handler
     */
    public String getId();
    
    /**
     * Gets the visual name of the handler that is displayed in the
     * platforms drop-down. The logic in this plugin only uses the Id, but every handler
     * must have a unique name.
     * 
     * @return name the user-viewable name of the launch handler
     */
    public String getName();
    
    /**
     * Checks if this handler is enabled for the specified launch mode.
     * 
     * @param mode the launch mode string. See {@link org.eclipse.debug.core.ILaunchManager} for defined modes.
     * @return true if enabled, false otherwise
     */
    public boolean isEnabledForLaunchMode(String mode);
    
    /**
     * Checks if launching is needed for this configuration. 
     * 
     * @param flexLaunchConfiguration the launch configuration
     * @param mode the launch mode string. See {@link org.eclipse.debug.core.ILaunchManager} for defined modes.
     * @return true if launching is needed, false otherwise
     */
    public boolean isLaunchNeeded(IFlexLaunchConfiguration flexLaunchConfiguration, String mode);
    
    /**
     * Launches the configuration for the case where a launch is required. If isLaunchNeeded was false,
     * then this is a no-op and the orignal specified launch is returned.
     * 
     * @param flexLaunchConfiguration the launch configuration
     * @param launchMode the launch mode to perform
     * @param launch the current launch, which can have content added.
     * @param monitor the progress monitor to use
     * @return the underlying session if launched, otherwise null
     * @throws CoreException when a problem occurs in launching
     */
    public Session launch(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode, 
                ILaunch launch, IProgressMonitor monitor) throws CoreException;
    
    /**
     * Checks if the total command size is larger than the OS limit.
     * 
     * @param flexLaunchConfiguration	the launch configuration
     * @param launchMode	the launch mode (RUN, DEBUG, PROFILE)
     * @param monitor	the progress monitor to use
     * @return true if the length of the total command is within the OS limit. Otherwise false.
     * @throws CoreException
     */
    public boolean preLaunchCheck(IFlexLaunchConfiguration flexLaunchConfiguration, 
    		LaunchMode launchMode, IProgressMonitor monitor) throws CoreException;

    /**
     * Allows the connector to do any "suspend" style operations for an about to launch.
     * 
     * @param flexLaunchConfiguration the launch configuration
     * @param monitor the progress monitor to use
     * @throws CoreException when a problem occurs in launching
     */
    public void debuggerWaitingForConnection(IFlexLaunchConfiguration flexLaunchConfiguration, 
                                            IProgressMonitor monitor) throws CoreException;
    
    /**
     * Allows the connector to do any "resume" style operations if the debugger timed out waiting for a connection
     * 
     * @param flexLaunchConfiguration the launch configuration
     * @param monitor the progress monitor to use
     * @throws CoreException when a problem occurs in launching
     */
    public void debuggerStoppedWaitingForConnection(IFlexLaunchConfiguration flexLaunchConfiguration, 
                                            IProgressMonitor monitor, boolean timedOut) throws CoreException;
    
    /**
     * Validates the launch configuration to determine if it produces a valid launch.
     * 
     * @param flexLaunchConfiguration the launch configuration to validate.
     * 
     * @return IStatus.OK if the launch configuration can be launched; an error status otherwise.
     *         The possible error conditions are specific to each ILaunchHandler implementation.
     */
    public IStatus validate(IFlexLaunchConfiguration flexLaunchConfiguration);
    
    /**
     * Gets the system process launch. Implementors are allowed to return null
     * @return process null or the process if there is one
     */
    public Process getSystemProcess();
    
    /**
     * Returns parameters for the current launch handler.
     * 
     * @param flexLaunchConfiguration a Flex Launch Configuration
     * @param launchMode The mode in which the project will be launched, either run, debug, profile, or release
     * @param exportRelease True if the AIR application is being released
     * @return An array list of ILaunchParameter objects.
     */
    public ArrayList<ILaunchParameter> getLaunchParameters(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode, boolean exportRelease);
    
    /**
     * @return The display string for the current launch handler.
     */
    public String getCommandString(
            IFlexLaunchConfiguration flexLaunchConfiguration,
            LaunchMode launchMode, 
            ILaunchParameter[] launchParameters,
            INewLaunchParameter[] newLaunchParameters,
            ILaunchParameter[] appParameters);
    
    /**
     * @return Whether the current launch handler supports additional parameters.
     */
    public boolean isAdditionalParameterSupported();
    
    /**
    * Sets the current launch handler's parameters to the new parameters.
    * 
    * @param flexLaunchConfig Configuration for the project that launch parameters are being updated on.
    * @param oldParameters All old parameters, including main-set of parameters plus additional parameters.  
    * List must include all old parameter definitions: parameter deletes, updates, and additions from new param list.
    * @param newParameters Only updated runtime parameters from oldParameters
    */
    public void setUpdatedParameterInfo(IFlexLaunchConfiguration flexLaunchConfig, ArrayList<ILaunchParameter> oldParameters, ArrayList<ILaunchParameter> newParameters);
    
    /**
     * Returns the type of Launch Parameters for this launch handler.
     */
    public ILaunchParameter.ParameterType getParamaterType();   
      
    /**
     * Array list of parameter names that cannot be modified
     */
    public ArrayList<String> getNonModifiableParameterNames();
    
    /**
     * Array list of parameter names that cannot be deleted
     */
    public ArrayList<String> getNonDeletableParameterNames();
    
    /**
     * Determines the default launch URL for a specific project and launch mode.
     * 
     * @param project The project.
     * @param application The main application associated with the launch configuration.
     * @param launchMode The launch mode for the launch.  Must not be null.
     * @return The default URL for the specified launch mode.
     * 
     * @see com.adobe.flexbuilder.project.LaunchMode
     */
    public String getDefaultLaunchURL(IActionScriptProject project, IFile application, LaunchMode launchMode);
}
