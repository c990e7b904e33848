package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
	 * The units of the project's files that define what the unit's file imports by name (a.b.C), or
	 * all of a package for a wildcard import (a.b.*).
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
		List<IImportNode> imports = new ArrayList<IImportNode>();
		fileNode.getAllImportNodes(imports);
		for (IImportNode importNode : imports)
		{
			String name = importNode.getImportName();
			if (name == null)
				continue;
			for (IDefinition definition : fProject.indices().definitionsForImport(name))
			{
				String path = definition.getContainingFilePath();
				if (path != null && !CMProject.normalize(path).equals(unit.getAbsoluteFilename()))
					result.add(fProject.unit(path));
			}
		}
		return result;
	}

	@Override
	public String toString()
	{
		return "compiler project of " + fProject; //$NON-NLS-1$
	}
}
