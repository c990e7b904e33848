/*
 * Writable form of IFlexLaunchConfiguration. FlexLaunchUtils.rawLaunch calls
 * populateDefaultLaunchConfiguration first, then the setters, so the setters override the
 * defaults.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;

public interface IFlexLaunchConfigurationWorkingCopy extends IFlexLaunchConfiguration
{
    public void setProject(IActionScriptProject project);

    public void setProjectName(String projectName);
    
    public void setApplication(IFile application);
    
    public void setCustomURL(LaunchMode launchMode, String url);
    
    public void setUseDefaultURLs(boolean useDefault);
    
    public void setMetroMode(boolean metroMode);
    
    /**
     * The argument may be null; rawLaunch passes null when the project is missing or not
     * launchable.
     */
    public void populateDefaultLaunchConfiguration(IActionScriptProject incomingProject);
}
