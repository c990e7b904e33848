package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;

/**
 * Stand-in for the IDE's project model: the settings of one build target of an AIR project.
 */
public interface IApolloBuildTargetSettings extends IActionScriptBuildTargetSettings
{
}
