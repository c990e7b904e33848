package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: the settings of a Flex library project.
 * Adds to the ActionScript project settings whether the library uses ActionScript only.
 */
public interface IFlexLibraryProjectSettings extends IActionScriptProjectSettings
{
	/** Whether the library is built from ActionScript only, without the Flex framework. */
	boolean isAsOnlyLibraryProject();

	/** Whether the library is built with the multi-platform (mobile) configuration. */
	boolean useMultiPlatformConfig();
}
