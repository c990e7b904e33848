package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's project model: a library project, which builds a SWC and is not launched.
 * The plug-ins only test for this kind.
 */
public interface IFlexLibraryProject extends IActionScriptProject
{
	/** The library settings of the project. */
	IFlexLibraryProjectSettings getFlexLibraryProjectSettings();
}
