package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

/**
 * Stand-in for the IDE's project model: what the project model asks the user interface when it
 * opens a project made with an earlier version (which SDK to move it to, warnings to show).
 * Implemented by the user interface; the project model calls it and reads the choices back.
 */
public interface IProjectUpgrader
{
	/**
	 * Lets the user choose the SDK for the project, allowing only SDKs that pass filter.
	 *
	 * @return the chosen SDK's name (the empty string for the workspace default), or null if the
	 *         user cancelled
	 */
	String upgradeSDK(IActionScriptProjectSettings proj, IFlexSDKFilter filter, boolean isPreMoxie, boolean isPreGumbo);

	/** Tells the user that the project is moved to the Flash (AIR) SDK. */
	void upgradeFlashSDK(IActionScriptProjectSettings proj);

	/** Whether the user chose Flex 3 compatibility mode in the last upgradeSDK. */
	boolean getUseFlex3CompatibilityMode();

	/** Whether the user kept the legacy compiler in the last upgradeSDK. */
	boolean isLegacyCompilerSelected();

	/** Warns that the project was made before the "Fx" prefix of the Flex classes was dropped. */
	void warnPreFxRenameProject(String projectName);
}
