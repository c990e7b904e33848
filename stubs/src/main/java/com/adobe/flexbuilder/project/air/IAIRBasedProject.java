package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's project model: a project whose applications run in AIR (launched with adl
 * on their application descriptor). The plug-ins only test for this kind.
 */
public interface IAIRBasedProject extends IActionScriptProject
{
}
