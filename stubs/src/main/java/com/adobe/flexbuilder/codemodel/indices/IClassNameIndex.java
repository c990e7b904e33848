package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.tree.as.IFileNode;

/**
 * Stand-in for the code model's class name index of a project (IProject.getIndex("className")): the
 * classes of the project's files and of its SDK's sources.
 */
public interface IClassNameIndex
{
	/** The class of that fully qualified name in the project; null if there is none. */
	IClassDefinition getByQualifiedName(String qualifiedName);

	/** The classes of that unqualified name. */
	IClassDefinition[] getByShortName(String shortName);

	/** All the classes. */
	IClassDefinition[] getAllClasses();

	/** All the classes; those marked [ExcludeClass] only if includeExcluded. */
	IClassDefinition[] getAllClasses(boolean includeExcluded);

	/** The classes the file sees: all but those marked [ExcludeClass]. */
	default IClassDefinition[] getAllClasses(IFileNode file)
	{
		return getAllClasses(false);
	}
}
