/*
 * Read-only view of a Flex launch configuration: the project and application it targets, its
 * launch URLs for each launch mode, the handler that performs the launch, and the platform
 * configuration underneath.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;

public interface IFlexLaunchConfiguration
{
    /**
     * FlexLaunchUtils.getFlashLaunchConfigType looks up the same type id.
     */
    public static final String FLASH_LAUNCH_CONFIG_TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.flash";
    
    public String getProjectName();
    
    public IActionScriptProject getProject();
    
    public String getApplicationName();
    
    public IFile getApplication();
    
    /**
     * FlexLaunchDelegate compares this with getDefaultLaunchURL to tell whether the default page
     * is in effect.
     */
    public String getLaunchURL(LaunchMode launchMode, boolean isFileURL);
    
    public String getDefaultLaunchURL(LaunchMode launchMode, boolean isFileURL);
    
    public String getCustomLaunchURL(LaunchMode launchMode, boolean isFileURL);
    
    public boolean isUseDefaultLaunchURLs();
    
    public ILaunchConfiguration getLaunchConfiguration();
    
    // True if the launch configuration has been selected to run in Windows 8 metro mode.
    public boolean isMetroMode();
    
    public ILaunchHandler getLaunchHandler();
}
