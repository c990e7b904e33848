package com.adobe.flexbuilder.project.actionscript;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Stand-in for the IDE's project model: an ActionScript project.
 * Answers the project's settings, main application file and source folders.
 */
public interface IActionScriptProject
{
	/** The workspace project. */
	org.eclipse.core.resources.IProject getProject();

	/** The source folder new files go in. */
	IContainer getMainSourceContainer();

	/** The project's application files. */
	IFile[] getApplicationFiles();

	/** The project's settings. */
	IActionScriptProjectSettings getProjectSettings();

	/** The project's main application file. */
	IFile getMainApplication();

	/** The project's source folders, in the order they are searched. */
	IContainer[] getSourceContainers();

	/**
	 * The resource that a source-relative path (e.g. "com/foo/img/x.png") names in the first source
	 * folder holding it, or null if none does.
	 */
	IResource resolveSourcePath(String sourceRelativePath);

	/** Whether the project is a Flex 4 project that uses only the MX components (no Spark). */
	boolean isSDK4MXOnlyProject();
}
