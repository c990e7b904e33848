package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the project model's entry to ActionScript projects.
 */
public class ActionScriptCore
{
	private ActionScriptCore()
	{
	}

	/** The ActionScript project the resource (a project, a file) belongs to; null if none. */
	public static IActionScriptProject getProject(IResource resource)
	{
		return FlexProjectManager.getActionScriptOrFlexProject(resource);
	}
}
