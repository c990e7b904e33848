package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

/**
 * The folder of a package: a folder inside (or being) a source folder of an ActionScript or Flex
 * project. Its package name is its path below the source folder, with dots ("src/a/b" is "a.b",
 * the source folder itself the default package "").
 */
public class PackageFolder
{
	private final IContainer fFolder;

	public PackageFolder(IContainer folder)
	{
		fFolder = folder;
	}

	/** The folder. */
	public IContainer getFolder()
	{
		return fFolder;
	}

	/**
	 * The source folder of the project the folder is in, or null when it is in none.
	 */
	public IContainer getSourceFolder()
	{
		return getSourceFolder(fFolder);
	}

	/**
	 * The package name of the folder, or null when it is in no source folder.
	 */
	public String getPackageName()
	{
		return getPackageName(getSourceFolder());
	}

	/**
	 * The package name of the folder below its source folder (getSourceFolder(), looked up by the
	 * caller), or null when that is null.
	 */
	String getPackageName(IContainer sourceFolder)
	{
		if (sourceFolder == null)
			return null;
		IPath relative = fFolder.getFullPath().removeFirstSegments(sourceFolder.getFullPath().segmentCount());
		return relative.toString().replace('/', '.');
	}

	/**
	 * The (innermost) source folder that holds the resource, or null.
	 */
	static IContainer getSourceFolder(IContainer folder)
	{
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(folder);
		if (project == null)
			return null;
		IContainer result = null;
		for (IContainer source : project.getSourceContainers())
		{
			if (source.getFullPath().isPrefixOf(folder.getFullPath()))
			{
				if (result == null || result.getFullPath().segmentCount() < source.getFullPath().segmentCount())
					result = source;
			}
		}
		return result;
	}

	public boolean equals(Object o)
	{
		return o instanceof PackageFolder && ((PackageFolder) o).fFolder.equals(fFolder);
	}

	public int hashCode()
	{
		return fFolder.hashCode();
	}

	public String toString()
	{
		return fFolder.getFullPath().toString();
	}
}
