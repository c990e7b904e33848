package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the IDE's library project core: finds the library project of a resource.
 */
public class FlexLibraryCore
{
	private FlexLibraryCore()
	{
	}

	/** The library project the resource (a file, a folder or the project itself) belongs to; null if it is of another kind. */
	public static IFlexLibraryProject getProject(IResource resource)
	{
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
		return project instanceof IFlexLibraryProject ? (IFlexLibraryProject) project : null;
	}
}
