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
		Version air = getAirSdkVersion(project);
		return air != null && version != null && air.compareTo(version) < 0;
	}

	/** The project's SDK; null without a project, its settings or an SDK. */
	public static IFlexSDK getFlexSDK(IActionScriptProject project)
	{
		return project == null || project.getProjectSettings() == null ? null : project.getProjectSettings().getFlexSDK();
	}

	/** The AIR version of the project's SDK; null without a project, its settings or an SDK, or when the SDK has no AIR. */
	public static Version getAirSdkVersion(IActionScriptProject project)
	{
		IFlexSDK sdk = getFlexSDK(project);
		return sdk == null ? null : sdk.getAirVersion();
	}
}
