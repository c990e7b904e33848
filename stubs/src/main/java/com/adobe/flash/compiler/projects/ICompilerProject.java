package com.adobe.flash.compiler.projects;

import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;

import java.util.Set;

/**
 * Stand-in for the ActionScript compiler's project: the compiler's side of a code model project (see
 * com.adobe.flexbuilder.codemodel.project.IProject.getCompilerProject). Definitions resolve types in
 * it through the code model project's files.
 */
public interface ICompilerProject
{
	/**
	 * The compilation units of the project's files that define what the unit's file refers to (the
	 * types of its declarations, its base classes and interfaces, the names its code uses).
	 */
	Set<ICompilationUnit> getDirectDependencies(IInvisibleCompilationUnit unit);
}
