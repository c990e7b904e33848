package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;

/**
 * Supplies only the default launch URL. The rest of ILaunchHandler is left to concrete handlers.
 */
public abstract class AbstractLaunchHandler implements ILaunchHandler
{
	/**
	 * Returns default URL for the given project;
	 * default implementation generates the default URL using the IActionScriptProject interface.
	 * 
	 * @param actionScriptProject
	 * @param application
	 * @param launchMode
	 * @return the default launch URL, or an empty string if project or application is null
	 */
	@Override
	public String getDefaultLaunchURL (IActionScriptProject actionScriptProject, IFile application, LaunchMode launchMode) {
		
		String result = "";
		
		if (actionScriptProject != null && application != null)
		{
			// Passes null as the third argument and returns the URL in its string form.
			result = actionScriptProject.getDefaultLaunchURL(launchMode, application, null).toString();
		}

		return result;
	}

}
