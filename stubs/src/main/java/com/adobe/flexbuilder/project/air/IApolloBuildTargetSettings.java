package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;

/**
 * Stand-in for the IDE's project model: the settings of one build target of an AIR project.
 */
public interface IApolloBuildTargetSettings extends IActionScriptBuildTargetSettings
{
	/** The value of a string setting by name; null when unset. */
	String getStringSetting(String name);

	/** The value of a path setting by name; null when unset. */
	org.eclipse.core.runtime.IPath getPathSetting(String name);

	/** The value of an int setting by name; 0 when unset. */
	Integer getIntSetting(String name);

	/** The signing certificate; null when unset. */
	org.eclipse.core.runtime.IPath getCertificatePath();
}
