package com.adobe.flexbuilder.project.actionscript;

import org.eclipse.core.runtime.IStatus;

/**
 * Stand-in for the IDE's project model: the settings of one build target (platform entry) of a project.
 */
public interface IActionScriptBuildTargetSettings
{
	/** Checks the settings; OK when they are usable. */
	IStatus validate();
}
