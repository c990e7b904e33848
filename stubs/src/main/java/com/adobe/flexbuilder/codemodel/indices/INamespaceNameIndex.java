package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.INamespaceDefinition;

/**
 * Stand-in for the code model's index of package-level namespaces of a project
 * (IProject.getIndex("namespaceIndex")).
 */
public interface INamespaceNameIndex
{
	/** The package-level namespace of that qualified name; null if none. */
	INamespaceDefinition getByQualifiedName(String qualifiedName);

	/** The package-level namespaces of that unqualified name. */
	INamespaceDefinition[] getByShortName(String shortName);

	/** The package-level namespaces whose URI is that one. */
	INamespaceDefinition[] getByURI(String uri);
}
