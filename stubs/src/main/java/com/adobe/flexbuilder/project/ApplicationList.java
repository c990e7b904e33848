package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Stand-in for the IDE's project model: the list of a project's application files besides its
 * main application, as paths relative to the main source folder. The list is kept in a persistent
 * property of the project, one path a line.
 */
public class ApplicationList
{
	private static final QualifiedName APPLICATIONS = new QualifiedName("com.adobe.flexbuilder.project", "applications"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Whether the file may be added: true unless it is already one of the project's applications. */
	public static boolean preUserAddApplication(IActionScriptProject project, IPath sourceRelativePath)
	{
		return !project.isApplication(project.getMainSourceContainer().getFile(sourceRelativePath));
	}

	/**
	 * Adds the file at sourceRelativePath to the project's applications (once). makeMain is not
	 * kept: the stand-in's main application is the one named after the project.
	 */
	public static void addApplication(IActionScriptProject project, IPath sourceRelativePath, boolean makeMain,
			IProgressMonitor monitor) throws CoreException
	{
		IProject resource = project.getProject();
		List<IPath> paths = getApplications(resource);
		if (paths.contains(sourceRelativePath))
			return;
		paths.add(sourceRelativePath);
		StringBuilder value = new StringBuilder();
		for (IPath path : paths)
			value.append(path.toPortableString()).append('\n');
		resource.setPersistentProperty(APPLICATIONS, value.toString());
	}

	/** The paths added to the project's list, in the order they were added. */
	public static List<IPath> getApplications(IProject project)
	{
		List<IPath> paths = new ArrayList<IPath>();
		try
		{
			String value = project.getPersistentProperty(APPLICATIONS);
			if (value != null)
			{
				for (String line : value.split("\n")) //$NON-NLS-1$
				{
					if (!line.isEmpty())
						paths.add(IPath.fromPortableString(line));
				}
			}
		}
		catch (CoreException e)
		{
			// A closed or missing project has no list.
		}
		return paths;
	}
}
