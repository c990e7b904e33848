package com.adobe.flexbuilder.project.air;

/**
 * Stand-in for the IDE's project model: editable settings of one build target of an AIR project.
 */
public interface IMutableApolloBuildTargetSettings extends IApolloBuildTargetSettings
{
}
