/*
 * Writes mobile launch settings into an Eclipse launch configuration working copy, under the same
 * attribute keys the parent class reads back. Mobile-specific values are set directly on the
 * working copy. The inherited AIR settings go to a separate ApolloLaunchConfigurationWorkingCopy
 * that the constructor builds around the same working copy.
 */
package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;
import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Working copy for mobile Launch Configuration.
 * 
 * 
 */
public class MultiPlatformLaunchConfigurationWorkingCopy extends MultiPlatformLaunchConfiguration implements
        IMultiPlatformLaunchConfigurationWorkingCopy
{

    /**
     * Created once in the constructor; the AIR setters below delegate to it, except
     * setApolloCommandLineArguments.
     */
    ApolloLaunchConfigurationWorkingCopy apolloConfigurationWorkingCopy;

    public MultiPlatformLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy config)
    {
        super(config);
        apolloConfigurationWorkingCopy = new ApolloLaunchConfigurationWorkingCopy(config);
    }

    /**
     * The cast relies on the constructor having handed a working copy to the superclass.
     */
    protected ILaunchConfigurationWorkingCopy getWorkingCopy()
    {
        return (ILaunchConfigurationWorkingCopy) getLaunchConfiguration();
    }

    /**
     * A null handler stores null, which removes the attribute in Eclipse, so getLaunchHandler then
     * reads the empty default and returns null.
     */
    public void setLaunchHandler(ILaunchHandler launchHandler)
    {
        getWorkingCopy().setAttribute(ATTR_LAUNCH_HANDLER, (launchHandler != null) ? launchHandler.getId() : null);
    }

    /**
     * Stores only the platform ID; getPlatform looks the platform up again from that ID on every
     * read.
     */
    public void setPlatform(IPlatform platform)
    {
        getWorkingCopy().setAttribute(ATTR_PLATFORM, (platform != null) ? platform.getPlatformId() : null);
    }

    public void setDeviceName(String device)
    {
        getWorkingCopy().setAttribute(ATTR_DEVICE_NAME, device);
    }

    public void setClearApplicationData(boolean clearAppData)
    {
        getWorkingCopy().setAttribute(ATTR_CLEAR_APP_DATA, clearAppData);
    }

    public void setAIRPublisherID(String pubid)
    {
        this.apolloConfigurationWorkingCopy.setAIRPublisherID(pubid);
    }

    public void setAIRProfile(String profile)
    {
        apolloConfigurationWorkingCopy.setAIRProfile(profile);
    }

    public void setAIRScreenSize(String screenSize)
    {
        apolloConfigurationWorkingCopy.setAIRScreenSize(screenSize);
    }

    /**
     * Writes the command-line key directly on this working copy instead of going through the AIR
     * copy.
     */
    public void setApolloCommandLineArguments(String arguments)
    {
        getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_AIR_COMMAND_LINE_ARGUMENTS", arguments); //$NON-NLS-1$
    }

    public void setApolloSecurityPolicy(IPath securityPolicyFile)
    {
        apolloConfigurationWorkingCopy.setApolloSecurityPolicy(securityPolicyFile);
    }

    public void populateDefaultLaunchConfiguration(IActionScriptProject actionScriptProject)
    {
        apolloConfigurationWorkingCopy.populateDefaultLaunchConfiguration(actionScriptProject);
    }

    public void setApplication(IFile application)
    {
        apolloConfigurationWorkingCopy.setApplication(application);
    }

    public void setCustomURL(LaunchMode mode, String url)
    {
        apolloConfigurationWorkingCopy.setCustomURL(mode, url);
    }

    public void setProject(IActionScriptProject project)
    {
        apolloConfigurationWorkingCopy.setProject(project);
    }

    public void setProjectName(String projectName)
    {
        apolloConfigurationWorkingCopy.setProjectName(projectName);
    }

    public void setUseDefaultURLs(boolean useDefaults)
    {
        apolloConfigurationWorkingCopy.setUseDefaultURLs(useDefaults);
    }

    @Override
    public void setBuildTargetName(String slectedBuildTargetName)
    {
        getWorkingCopy().setAttribute(ATTR_SELECTED_BUILD_TARGET, slectedBuildTargetName);
    }

    /**
     * Builds the key the same way as getModifiedAppId, so each application path keeps its own
     * saved ID.
     */
    @Override
    public void setModifiedAppId(String appPath, String modAppId)
    {
        String attName = getModifiedAppIdAttributeName(appPath, null);
        getWorkingCopy().setAttribute(attName, modAppId);
    }

    /**
     * Stored under a literal attribute key rather than one of the class constants.
     */
    public void setMetroMode(boolean val)
    {
        getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_USE_METRO_MODE", val); //$NON-NLS-1$
    }

}
