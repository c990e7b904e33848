package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's project model: a Flex (MXML) application project.
 */
public interface IFlexProject extends IActionScriptProject
{
}
