package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IFunctionDefinition;

/**
 * Stand-in for the code model's index of package-level functions of a project
 * (IProject.getIndex("functionName")).
 */
public interface IFunctionNameIndex
{
	/** The package-level function of that qualified name; null if none. */
	IFunctionDefinition getByQualifiedName(String qualifiedName);

	/** The package-level functions of that unqualified name. */
	IFunctionDefinition[] getByShortName(String shortName);
}
