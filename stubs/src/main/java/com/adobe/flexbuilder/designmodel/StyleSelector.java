package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the design model's style selector helpers: only the member the plug-ins call.
 */
public class StyleSelector
{
	private StyleSelector()
	{
	}

	/**
	 * Whether the project's CSS selectors are Flex 3 ones (type selectors without namespaces): its SDK
	 * is older than version 4, or it compiles in Flex 3 compatibility mode. False for no project.
	 */
	public static boolean isFlex3orFlex3Compatible(IProject project)
	{
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
		if (asProject == null)
			return false;
		IActionScriptProjectSettings settings = asProject.getProjectSettings();
		if (settings.isFlex3CompatibilityMode())
			return true;
		return settings.getFlexSDK() != null && settings.getFlexSDK().getVersion() != null
				&& settings.getFlexSDK().getVersion().getMajor() < 4;
	}
}
