package com.adobe.flash.compiler.definitions.references;

import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's reference to a namespace, as written on a definition: public,
 * private, protected, internal or the name of a user-defined namespace.
 */
public interface INamespaceReference
{
	/** The namespace as written, such as "public" or "mx_internal". */
	String getBaseName();

	/** The namespace's definition; null if it does not resolve. */
	INamespaceDefinition resolveNamespaceReference(ICompilerProject project);
}
