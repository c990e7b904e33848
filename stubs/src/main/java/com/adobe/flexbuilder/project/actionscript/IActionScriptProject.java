package com.adobe.flexbuilder.project.actionscript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import com.adobe.flexbuilder.project.ApplicationList;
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

	/** The source folder new files go in: the project's "src" folder, or the project itself without one. */
	default IContainer getMainSourceContainer()
	{
		IFolder src = getProject().getFolder("src"); //$NON-NLS-1$
		return src.exists() ? src : getProject();
	}

	/** The project's application files: the main application file, then those added to the ApplicationList. */
	default IFile[] getApplicationFiles()
	{
		List<IFile> files = new ArrayList<IFile>();
		IFile main = getMainApplication();
		if (main != null)
			files.add(main);
		for (IPath path : ApplicationList.getApplications(getProject()))
		{
			IFile file = getMainSourceContainer().getFile(path);
			if (!files.contains(file))
				files.add(file);
		}
		return files.toArray(new IFile[files.size()]);
	}

	/** The project's settings. */
	IActionScriptProjectSettings getProjectSettings();

	/** The project's main application file: the .mxml or .as file named after the project in the main source folder. */
	default IFile getMainApplication()
	{
		IContainer source = getMainSourceContainer();
		for (String extension : new String[] { ".mxml", ".as" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			IFile file = source.getFile(IPath.fromOSString(getProject().getName() + extension));
			if (file.exists())
				return file;
		}
		return null;
	}

	/** The project's source folders, in the order they are searched. */
	default IContainer[] getSourceContainers()
	{
		return new IContainer[] { getMainSourceContainer() };
	}

	/**
	 * The resource that a source-relative path (e.g. "com/foo/img/x.png") names in the first source
	 * folder holding it, or null if none does.
	 */
	default IResource resolveSourcePath(String sourceRelativePath)
	{
		IResource resource = getMainSourceContainer().findMember(sourceRelativePath);
		return resource != null && resource.exists() ? resource : null;
	}

	/** Whether the project is a Flex 4 project that uses only the MX components (no Spark). */
	boolean isSDK4MXOnlyProject();

	/** Whether the file is one of the project's application files. */
	default boolean isApplication(IFile file)
	{
		return Arrays.asList(getApplicationFiles()).contains(file);
	}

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
