package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's project model: a project whose applications run in AIR (launched with adl
 * on their application descriptor). The plug-ins only test for this kind.
 */
public interface IAIRBasedProject extends IActionScriptProject
{
	/** The file's path relative to its source folder. */
	org.eclipse.core.runtime.IPath makeSourceRelativePath(org.eclipse.core.resources.IFile file);

	/** The descriptor the launch of the application (a source-relative path) uses, in the output container. */
	org.eclipse.core.resources.IFile getLaunchApplicationXml(com.adobe.flexbuilder.project.LaunchMode mode,
			org.eclipse.core.runtime.IPath application, org.eclipse.core.resources.IContainer outputContainer);
}
