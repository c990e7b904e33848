package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's project manager (CMFactory.getManager(), CMFactoryInternal.getManager()):
 * finds the code model projects of the projects and documents registered with the registrar. A file
 * belongs to the loaded project whose folder holds it (the innermost one), a file of the SDK's sources
 * to the project last answered, any other file to the external project.
 */
public class CMProjectManager
{
	private final CMRegistrar fRegistrar;

	/** The project last answered for a document, file or workspace project; null before any. */
	private CMProject fLastProject;

	CMProjectManager(CMRegistrar registrar)
	{
		fRegistrar = registrar;
	}

	/**
	 * The project of a registered document: the code model project of its workspace file's project, or
	 * the external project for an external file; null for a document that is not registered.
	 */
	public IProject getProjectForDocument(IDocumentSpecification document)
	{
		IFile file = fRegistrar.fileOf(document);
		if (file != null)
			return remember(fRegistrar.projectFor(file.getProject()));
		return fRegistrar.isExternalDocument(document) ? fRegistrar.externalProject() : null;
	}

	/** The code model project of the loaded workspace project; null if it is not loaded. */
	public IProject getProjectFor(org.eclipse.core.resources.IProject project)
	{
		return project == null ? null : remember(fRegistrar.projectFor(project));
	}

	/** The code model project whose specification that is; null if none. */
	public IProject getProjectFor(IProjectSpecification specification)
	{
		if (specification == null)
			return null;
		for (CMProject project : allProjects())
		{
			if (project.getSpecification() == specification)
				return remember(project);
		}
		return null;
	}

	/** The project of the file or folder at that location (see getProjectForFile). */
	public IProject getProjectFor(IPath location)
	{
		return getProjectForFile(location);
	}

	/** The code model project whose compiler project that is; null if none. */
	public IProject getProjectFor(ICompilerProject compilerProject)
	{
		return projectFor(compilerProject);
	}

	/**
	 * The project of the file at that location: the loaded project whose folder holds it (the
	 * innermost), the last project answered for a file of the SDK's sources, else the external project.
	 */
	public IProject getProjectForFile(IPath location)
	{
		if (location == null)
			return null;
		CMProject best = null;
		for (CMProject project : fRegistrar.projects())
		{
			IPath folder = project.getLocation();
			if (folder != null && folder.isPrefixOf(location)
					&& (best == null || folder.segmentCount() > best.getLocation().segmentCount()))
				best = project;
		}
		if (best != null)
			return remember(best);
		if (CMProject.isSDKFile(location.toOSString()) && fLastProject != null)
			return fLastProject;
		return fRegistrar.externalProject();
	}

	/** The projects the file belongs to (see getProjectForFile). */
	public Collection<IProject> getCMProjectsForFile(IFileSpecification file)
	{
		List<IProject> result = new ArrayList<IProject>();
		if (file != null && file.getPath() != null)
		{
			IProject project = getProjectForFile(new Path(file.getPath()));
			if (project != null)
				result.add(project);
		}
		return result;
	}

	/** The project last answered for a document, file or workspace project; null before any. */
	public IProject getLastProject()
	{
		if (fLastProject == null)
		{
			List<CMProject> projects = fRegistrar.projects();
			return projects.isEmpty() ? null : projects.get(projects.size() - 1);
		}
		return fLastProject;
	}

	/** The compiler project of the project of the file at that location (see getProjectForFile); null if none. */
	public ICompilerProject getCompilerProjectForFile(IPath location)
	{
		IProject project = getProjectForFile(location);
		return project == null ? null : project.getCompilerProject();
	}

	/** The compiler project of the project of the definition's file (see getProjectForFile); null if none. */
	public ICompilerProject getCompilerProjectForDefinition(IDefinition definition)
	{
		String path = definition == null ? null : definition.getContainingFilePath();
		if (path == null)
			return null;
		IProject project = getProjectForFile(new Path(path));
		return project == null ? null : project.getCompilerProject();
	}

	/** The document registered for the file at that location; null if none. */
	public IDocumentSpecification getDocumentForPath(IPath location)
	{
		return CMFactory.getCodeChangeProxy().getDocumentForPath(location);
	}

	/** The code model project of the loaded workspace project at that location; null if none. */
	public IProject getCMProjectFor(IPath location)
	{
		if (location == null)
			return null;
		for (CMProject project : fRegistrar.projects())
		{
			if (location.equals(project.getLocation()))
				return project;
		}
		return null;
	}

	/** The code model project whose compiler project that is; null if none. */
	public Project getCMProjectFor(ICompilerProject compilerProject)
	{
		return projectFor(compilerProject);
	}

	/** The project of the files outside the workspace. */
	public IProject getExternalProject()
	{
		return fRegistrar.externalProject();
	}

	CMProject projectFor(ICompilerProject compilerProject)
	{
		if (compilerProject == null)
			return null;
		for (CMProject project : allProjects())
		{
			if (project.getCompilerProject() == compilerProject)
				return project;
		}
		return null;
	}

	/** The loaded projects and the external project. */
	private List<CMProject> allProjects()
	{
		List<CMProject> projects = fRegistrar.projects();
		projects.add(fRegistrar.externalProject());
		return projects;
	}

	private CMProject remember(CMProject project)
	{
		if (project != null)
			fLastProject = project;
		return project;
	}
}
