package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IVariableDefinition;

/**
 * Stand-in for the code model's index of package-level variables and constants of a project
 * (IProject.getIndex("variableName")).
 */
public interface IVariableNameIndex
{
	/** The package-level variable of that qualified name; null if none. */
	IVariableDefinition getByQualifiedName(String qualifiedName);

	/** The package-level variables of that unqualified name. */
	IVariableDefinition[] getByShortName(String shortName);
}
