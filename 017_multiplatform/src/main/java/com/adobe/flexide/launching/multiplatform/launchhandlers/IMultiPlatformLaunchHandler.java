package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * This interface should be implemented by those platforms which wants to provide a launch handler
 *
 */
public interface IMultiPlatformLaunchHandler extends ILaunchHandler
{
	/**
	 * @return - true if the application data on the device can be cleared.
	 */
	boolean canClearApplicationData();

	/**
	 * Queries the list of devices available for launching or debugging.
	 * @param project
	 * @param monitor
	 * @return
	 */
	public IDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * 
	 * @return - true if launching or debugging to be done on device else false.
	 */
	public boolean isLaunchOnDevice();

    /**
     * @return whether debug connection is expected to be reversed (to be created from device instead of host).
     */
    public boolean isDebugConnectionReversed();

    /**
     * @return the debug port
     */
    public int getDebugPort();
    
    /**
	 * @return the standard default build target name.
	 */
	String getStandardBuildTargetName();
    
    /**
     * Checks a configuration before launching in the given mode.
     * AbstractMultiPlatformLaunchHandler ignores the mode and delegates to
     * validate(launchConfiguration), so a handler that needs mode-specific checks must override
     * this.
     */
    public IStatus validate(IFlexLaunchConfiguration launchConfiguration, LaunchMode mode);
}
