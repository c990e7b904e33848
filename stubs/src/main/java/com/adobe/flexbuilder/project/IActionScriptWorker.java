package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's project model: an ActionScript worker of a project (a class compiled into its
 * own SWF, see IActionScriptProjectSettings.getWorkers).
 */
public interface IActionScriptWorker
{
	/** The worker's source file, relative to the project. */
	IPath getSourcePath();

	/** Whether the worker's SWF is embedded in the application rather than loaded. */
	boolean isEmbed();
}
