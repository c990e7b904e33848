package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's definition cache: a handle on the compiler project that definitions are
 * resolved in. The stand-in resolves anew each time, so it caches nothing.
 */
public class ASDefinitionCache
{
	private final ICompilerProject fProject;

	public ASDefinitionCache(ICompilerProject project)
	{
		fProject = project;
	}

	/** A cache for the compiler project of that code model project. */
	public ASDefinitionCache(IProject project)
	{
		this(project == null ? null : project.getCompilerProject());
	}

	public ICompilerProject getProject()
	{
		return fProject;
	}
}
