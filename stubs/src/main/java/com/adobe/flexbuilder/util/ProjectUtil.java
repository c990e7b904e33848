package com.adobe.flexbuilder.util;

import org.osgi.framework.Version;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

/**
 * Stand-in for the IDE's utilities: questions about a project's SDK.
 */
public class ProjectUtil
{
	private ProjectUtil()
	{
	}

	/** Whether the AIR version of the project's SDK is below the version (false when unknown). */
	public static boolean isAIRSdkVersionLess(IActionScriptProject project, Version version)
	{
		IFlexSDK sdk = project == null || project.getProjectSettings() == null ? null : project.getProjectSettings().getFlexSDK();
		Version air = sdk == null ? null : sdk.getAirVersion();
		return air != null && version != null && air.compareTo(version) < 0;
	}
}
