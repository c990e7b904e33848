package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's project manager (CMFactory.getManager(), CMFactoryInternal.getManager()):
 * finds the code model projects of the projects and documents registered with the registrar.
 */
public class CMProjectManager
{
	private final CMRegistrar fRegistrar;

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
			return fRegistrar.projectFor(file.getProject());
		return fRegistrar.isExternalDocument(document) ? fRegistrar.externalProject() : null;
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
	public IProject getCMProjectFor(ICompilerProject compilerProject)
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
		if (fRegistrar.externalProject().getCompilerProject() == compilerProject)
			return fRegistrar.externalProject();
		for (CMProject project : fRegistrar.projects())
		{
			if (project.getCompilerProject() == compilerProject)
				return project;
		}
		return null;
	}
}
