/*
 * Launch shortcut for desktop applications: it names the desktop configuration type, fills new
 * configurations through the desktop working-copy wrapper, and claims only projects whose settings
 * use the AIR configuration.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchShortcut;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch shortcut for desktop (AIR) applications, run with adl.
 */
public class AIRLaunchShortcut extends FlexLaunchShortcut
{
	@Override
	public String getLaunchConfigType()
	{
		return IApolloLaunchConfiguration.APOLLO_LAUNCH_CONFIG_TYPE;
	}

	@Override
	public void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy wc,
			IActionScriptProject actionScriptProject, IFile application)
	{
		// The raw working copy is wrapped so the inherited populate works on the desktop
		// configuration view of it.
		populate(new ApolloLaunchConfigurationWorkingCopy(wc), actionScriptProject, application);
	}

	@Override
	public boolean isRightLaunchTypeFor(IActionScriptProject actionScriptProject)
	{
		return actionScriptProject != null && actionScriptProject.getProjectSettings().useAIRConfig();
	}
}
