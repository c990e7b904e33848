package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: the settings of a Flex (MXML) application project.
 * The plug-ins only test for this kind; it adds no members to the ActionScript project settings.
 */
public interface IFlexProjectSettings extends IActionScriptProjectSettings
{
}
