/*
 * Adds setters to the configuration reader by writing attributes into an Eclipse working copy.
 * Each setter that changes the project or application then recomputes the mapped resources by
 * reading those attributes back. populateDefaultLaunchConfiguration runs the setters in order for
 * a project, or for null to blank every field.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class FlexLaunchConfigurationWorkingCopy extends FlexLaunchConfiguration implements IFlexLaunchConfigurationWorkingCopy
{
    public FlexLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration)
    {
        super(configuration);
    }

    
    public void setProject(IActionScriptProject actionScriptProject)
    {
			// Stores only the project name; the project object is resolved again through the name
			// on each read.
			setProjectName(actionScriptProject.getProjectSettings().getProjectName());
    }

    
    public void setProjectName(String projectName)
    {
    	getWorkingCopy().setAttribute(ATTR_PROJECT_NAME, projectName);
    	// Must run after setAttribute, because updateMappedResources reads the new name back
    	// through getProject.
    	updateMappedResources();
    }
    
    public void setApplication(IFile application)
    {
        // A null application clears the attribute to "", which getApplication then treats as no
        // application.
        String appPathRelativeToProject
        	= application == null ? "" : application.getProjectRelativePath().toString(); //$NON-NLS-1$

        getWorkingCopy().setAttribute(ATTR_APP_PATH, appPathRelativeToProject);
        updateMappedResources();
    }

    public void updateMappedResources()
    {
        ILaunchConfigurationWorkingCopy workingCopy = getWorkingCopy();
		// Capacity 2 matches the two possible entries: the project and the application file.
		List<IResource> mappedResources =
			new ArrayList<IResource>(2);
		IActionScriptProject project = getProject();
		if (project != null)
            mappedResources.add(project.getProject());

        IFile app = getApplication();
        if (app != null)
        	mappedResources.add(app);

        // Replaces the whole mapping each time, so a project or application that no longer
        // resolves drops out of the mapping.
        workingCopy.setMappedResources
        	(mappedResources.toArray(new IResource[mappedResources.size()]));
    }

    public void setCustomURL(LaunchMode launchMode, String url)
    {
        // With the base key lookup, every launch mode writes to the same key, so the last URL
        // written wins.
        String attributeKey = getAttributeKeyForLaunchMode(launchMode);
        if ( attributeKey != null )
        {
            getWorkingCopy().setAttribute(attributeKey, url);
        }
    }

    public void setUseDefaultURLs(boolean useDefaults)
    {
        ILaunchConfigurationWorkingCopy workingCopy = getWorkingCopy();
        workingCopy.setAttribute(ATTR_USE_DEFAULT_URLS, useDefaults);
    }

    public void setMetroMode(boolean metroMode)
    {
        ILaunchConfigurationWorkingCopy workingCopy = getWorkingCopy();
        workingCopy.setAttribute(ATTR_USE_METRO_MODE, metroMode);
    }
	
    public void populateDefaultLaunchConfiguration(IActionScriptProject actionScriptProject)
    {
		// The project must be set before the application, because setApplication's mapping update
		// resolves the application through the project just stored.
		setProjectName(actionScriptProject == null ? "" //$NON-NLS-1$
			: actionScriptProject.getProjectSettings().getProjectName());

		IFile application = actionScriptProject == null ? null : actionScriptProject.getMainApplication();
		setApplication(application);
		setUseDefaultURLs(true);

    	// Writes a URL for each mode even though default URLs are enabled. With one shared key,
    	// only the last mode's URL remains stored.
    	for (LaunchMode launchMode : LaunchMode.ALL_MODES)
    	{
    		setCustomURL(launchMode, actionScriptProject == null ? "" //$NON-NLS-1$
						: actionScriptProject.getDefaultLaunchURL(launchMode, application, null).toString());
    	}
    }

    public ILaunchConfigurationWorkingCopy getWorkingCopy()
    {
        // Works only because the constructor accepts only ILaunchConfigurationWorkingCopy, so the
        // inherited field always holds one.
        return (ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration();
    }
}
