/*
 * Reads Flex launch settings from a wrapped Eclipse launch configuration and turns them into a
 * project, an application file and a launch URL. A failed read is logged and replaced by a
 * fallback: "" for strings, true for the default-URL flag and false for metro mode. getProject
 * resolves the stored project name, getApplication resolves the stored path against that project,
 * and getLaunchURL takes either the handler's default URL or the stored custom URL, depending on
 * the default-URL flag. The metro flag decides which launch handler getLaunchHandler returns.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * FlexLaunchConfiguration provides accessor methods for Flex specific launch configuration
 * attributes.
 */
public class FlexLaunchConfiguration implements IFlexLaunchConfiguration 
{
	/**
	 * Attribute keys are protected so the working-copy subclass writes to the same keys that these
	 * getters read.
	 */
	protected static final String ATTR_PROJECT_NAME = "com.adobe.flexbuilder.debug.ATTR_PROJECT"; //$NON-NLS-1$
	protected static final String ATTR_APP_PATH = "com.adobe.flexbuilder.debug.ATTR_APPLICATION"; //$NON-NLS-1$
	protected static final String ATTR_USE_DEFAULT_URLS = "com.adobe.flexbuilder.debug.ATTR_USE_DEFAULT_URLS"; //$NON-NLS-1$
    
	/**
	 * Controls whether metro-style specific debug code is to be used.
	 * When this option is true, then the metro specific debugger
	 * will be launched.
	 */
    protected static final String ATTR_USE_METRO_MODE = "com.adobe.flexbuilder.debug.ATTR_USE_METRO_MODE"; //$NON-NLS-1$
	

	/**
	 * An absent attribute means false. A failed read is logged and reported as false.
	 */
	public boolean isMetroMode()
    {
        try
        {
            return fConfiguration.getAttribute(ATTR_USE_METRO_MODE, false);
        }
        catch (CoreException e)
        {
            GlobalLog.log(null, e);
        }
        
        return false;
    }

    /**
     * This is the only custom-URL key. getAttributeKeyForLaunchMode returns it for every launch
     * mode, so all modes share one stored URL.
     */
    protected static final String ATTR_RUN_URL = "com.adobe.flexbuilder.debug.ATTR_RUN_URL"; //$NON-NLS-1$

    /**
     * The working-copy subclass casts this field to ILaunchConfigurationWorkingCopy, so its type
     * depends on which constructor created the object.
     */
    protected ILaunchConfiguration fConfiguration;

    public FlexLaunchConfiguration(ILaunchConfiguration configuration)
    {
        fConfiguration = configuration;
    }

    public String getProjectName()
    {
        return getRawStringAttribute(ATTR_PROJECT_NAME);
    }

    public IActionScriptProject getProject()
    {
        String projectName = getProjectName();

        // validatePath expects a full workspace path, so the separator is prefixed. For example,
        // "MyApp" becomes "/MyApp" and is checked as a project path before the project manager is
        // asked for it.
        String projectNameWithPath = IPath.SEPARATOR + projectName;
        IStatus mysStatus = ResourcesPlugin.getWorkspace().validatePath
            (projectNameWithPath, IResource.PROJECT);

        if (mysStatus.isOK())
            return FlexProjectManager.getActionScriptOrFlexProject(projectName);
        return null;
    }

    public IFile getApplication()
    {
        String appName = getApplicationName();

        // An empty name means no application is set. Because getRawStringAttribute returns "" when
        // the attribute is absent or unreadable, this check also covers failed reads.
        if (appName.length() > 0)
        {
                IActionScriptProject project = getProject();
                if (project != null)
                {
                    // The stored path is project-relative, as written by the working copy's
                    // setApplication, so it is resolved against the project rather than the
                    // workspace root.
                    return project.getProject().getFile(appName);
                }
        }

        return null;
    }

    public String getApplicationName()
    {
        return getRawStringAttribute(ATTR_APP_PATH);
    }

    /**
     * Never returns null for a missing attribute: both an absent attribute and a CoreException
     * give "".
     */
    protected String getRawStringAttribute(String attributeName)
    {
        String value = ""; //$NON-NLS-1$
        try
        {
        	value = fConfiguration.getAttribute(attributeName, ""); //$NON-NLS-1$
        }
        catch (CoreException e)
        {
            GlobalLog.log(null, e);
        }
        return value;
    }

    public String getLaunchURL(LaunchMode launchMode, boolean forDisplay)
    {
        String url;
        // The inner calls pass forDisplay as false, so the display conversion below is applied
        // only once.
        if(isUseDefaultLaunchURLs())
        {
            url = getDefaultLaunchURL(launchMode, false);
        }
        else
        {
            url = getCustomLaunchURL(launchMode, false);
        }

        if(forDisplay)
        {
            url = PathOrUri.getDisplayForm(url);
        }

        return url;
    }

    public String getDefaultLaunchURL(LaunchMode launchMode, boolean forDisplay)
    {
        IActionScriptProject actionScriptProject = getProject();
        IFile application = getApplication();
        // The handler comes from getLaunchHandler, so the metro flag changes how the default URL
        // is built; project and application may be null here.
        String url = getLaunchHandler().getDefaultLaunchURL(actionScriptProject, application, launchMode);
        

        if(forDisplay)
        {
            url = PathOrUri.getDisplayForm(url);
        }

        return url;
    }

    public String getCustomLaunchURL(LaunchMode launchMode, boolean forDisplay)
    {
        String url = ""; //$NON-NLS-1$
        String attributeKey = getAttributeKeyForLaunchMode(launchMode);

        // A null key from an overriding subclass leaves url as "" and skips the read.
        if ( attributeKey != null )
        {
            try
            {
                url = fConfiguration.getAttribute(attributeKey, ""); //$NON-NLS-1$
            }
            catch (CoreException e)
            {
                GlobalLog.log(null, e);
            }
        }
        
        if(forDisplay)
        {
            url = PathOrUri.getDisplayForm(url);
        }

        return url;
    }

    public boolean isUseDefaultLaunchURLs()
    {
        try
        {
            // An absent attribute counts as true, so new configurations use the default URLs.
            return fConfiguration.getAttribute(ATTR_USE_DEFAULT_URLS, true);
        }
        catch (CoreException e)
        {
            GlobalLog.log(null, e);
        }
        
        return true;
    }

    public ILaunchConfiguration getLaunchConfiguration()
    {
        return this.fConfiguration;
    }

    /**
     * The launch mode is ignored here; subclasses can override this to store a separate URL per
     * mode.
     */
    protected String getAttributeKeyForLaunchMode(LaunchMode launchMode)
    {
        return ATTR_RUN_URL;
    }
    
    
    /**
     * Retrieve the {@link ILaunchHandler} for this launch
     * configuration.
     */
    public ILaunchHandler getLaunchHandler()
    {
        // The handler is looked up by a class-name string, so renaming either handler class breaks
        // the lookup without any compile error.
        FlexLaunchManager manager = FlexLaunchManager.getManager();            
        if(isMetroMode())
        {
            return manager.getPlatformLaunchHandlers("com.adobe.flashbuilder.launching.win8.FlexMetroLaunchHandler");
            //TODO [metro] externalize this string
            
        }
        else
        {
            return manager.getPlatformLaunchHandlers("com.adobe.flexide.launching.FlexLaunchHandler");
        }
        
    }
    
    
}
