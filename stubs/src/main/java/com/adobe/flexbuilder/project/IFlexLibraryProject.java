package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's project model: a library project, which builds a SWC and is not launched.
 * The plug-ins only test for this kind.
 */
public interface IFlexLibraryProject extends IActionScriptProject
{
	/** The library settings of the project. */
	IFlexLibraryProjectSettings getFlexLibraryProjectSettings();

	/** An editable copy of the library settings; changing it changes nothing until setProjectDescription. */
	IMutableFlexLibraryProjectSettings getFlexLibraryProjectSettingsClone();

	/** Makes the settings the project's own (and saves them). The monitor may be null. */
	void setProjectDescription(IMutableFlexLibraryProjectSettings settings, IProgressMonitor monitor) throws CoreException;
}
