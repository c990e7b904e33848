package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the code model's index of all package-level definitions of a project by qualified
 * name (IProject.getIndex("qualifiedNameIndex")).
 */
public interface IQualifiedNameIndex
{
	/** The package-level definition (class, interface, function, variable, namespace) of that qualified name; null if none. */
	IDefinition getByQualifedName(String qualifiedName);
}
