package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.IType;

/**
 * Stand-in for the ActionScript compiler's type definition: a class or an interface. It is also the
 * older code model's IType.
 */
public interface ITypeDefinition extends IDocumentableDefinition, IScopedDefinition, IType
{
	/**
	 * Whether this type is the type of that qualified name, extends it or implements it (through its
	 * base classes and interfaces, as far as the project's files tell).
	 */
	boolean isInstanceOf(String qualifiedName, ICompilerProject project);
}
