package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: editable settings of an AIR project.
 */
public interface IMutableApolloActionScriptProjectSettings extends IApolloActionScriptProjectSettings, IMutableActionScriptProjectSettings
{
}
