package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IClassDefinition;

/**
 * Stand-in for the code model's class name index of a project (IProject.getIndex("className")).
 */
public interface IClassNameIndex
{
	/** The class of that fully qualified name in the project; null if there is none. */
	IClassDefinition getByQualifiedName(String qualifiedName);
}
