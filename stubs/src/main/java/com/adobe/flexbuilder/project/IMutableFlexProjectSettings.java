package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: editable settings of a Flex (MXML) application project.
 * The plug-ins only test for this kind; it joins the two interfaces without members of its own.
 */
public interface IMutableFlexProjectSettings extends IFlexProjectSettings, IMutableActionScriptProjectSettings
{
}
