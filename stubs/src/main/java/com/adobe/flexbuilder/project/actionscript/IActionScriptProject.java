package com.adobe.flexbuilder.project.actionscript;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.util.PathOrUri;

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

	/** Whether the file is one of the project's application files. */
	boolean isApplication(IFile file);

	/** Whether the project's applications can be launched (a library project's cannot). */
	boolean isLaunchable();

	/** The file's path relative to the main source folder, e.g. "com/foo/App.mxml". */
	IPath getMainSourceRelativePath(IFile file);

	/** The qualified names of the classes an application's main class extends. */
	String[] getApplicationRootClasses();

	/** The qualified names of the classes a launchable main class extends. */
	String[] getLaunchableRootClasses();

	/** The folder the builder writes the application outputs to (e.g. "bin-debug"). */
	IContainer getOutputContainer();

	/** The debug SWF the builder writes for the application, e.g. bin-debug/App.swf. */
	IFile getOutputDebugSWFFile(IFile application);

	/** The SWF a profiling launch loads for the application: the debug SWF. */
	IFile getOutputProfileSWFFile(IFile application);

	/**
	 * The URL a launch of the application opens by default: for a web project the HTML wrapper
	 * (bin-debug/App.html), for an AIR project the application descriptor (bin-debug/App-app.xml).
	 * outputFolder overrides the output folder; null for the project's.
	 */
	PathOrUri getDefaultLaunchURL(LaunchMode launchMode, IFile application, IPath outputFolder);

	/** The path of a source file of the project that the compiler and the application descriptor use: here, project relative. */
	default org.eclipse.core.runtime.IPath makeSourceRelativePath(org.eclipse.core.resources.IFile file)
	{
		return file.getProjectRelativePath();
	}
}
