package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: the settings of an AIR project, with its build targets.
 */
public interface IApolloActionScriptProjectSettings extends IActionScriptProjectSettings
{
	/** The build target of a platform with the given name; null when there is none. */
	IActionScriptBuildTargetSettings getBuildTargetSettings(String platformId, String buildTargetName);

	/** The platform's current build target; null when there is none. */
	IActionScriptBuildTargetSettings getCurrentBuildTargetSettings(String platformId);

	/** All build targets of a platform (empty when none). */
	IActionScriptBuildTargetSettings[] getAllBuildTargetSettings(String platformId);
}
