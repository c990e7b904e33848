package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.definitions.DefinitionBuilder;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Part of the stand-in code model (see CMProject): the compiler's side of a code model project. It
 * answers from the project's files and indices.
 */
final class CompilerProject implements IFlexProject
{
	private final CMProject fProject;

	CompilerProject(CMProject project)
	{
		fProject = project;
	}

	/** The code model project this is the compiler's side of. */
	CMProject getCodeModelProject()
	{
		return fProject;
	}

	/**
	 * The units of the project's other files that define what the unit's file refers to (see
	 * DefinitionBuilder.getReferencedDefinitions): the types of its declarations, its base types and
	 * what its names stand for. What is only imported does not count.
	 */
	@Override
	public Set<ICompilationUnit> getDirectDependencies(IInvisibleCompilationUnit unit)
	{
		Set<ICompilationUnit> result = new LinkedHashSet<ICompilationUnit>();
		if (unit == null)
			return result;
		IFileNode fileNode = fProject.fileNode(unit.getAbsoluteFilename());
		if (fileNode == null)
			return result;
		for (IDefinition definition : DefinitionBuilder.getReferencedDefinitions(fileNode, this))
		{
			String path = definition.getContainingFilePath();
			if (path != null && !CMProject.normalize(path).equals(unit.getAbsoluteFilename()))
				result.add(fProject.unit(path));
		}
		return result;
	}

	@Override
	public IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}

	@Override
	public String toString()
	{
		return "compiler project of " + fProject; //$NON-NLS-1$
	}
}
