package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.tree.as.IFileNode;

/**
 * Stand-in for the code model's interface name index of a project (IProject.getIndex("interface")):
 * the interfaces of the project's files and of its SDK's sources.
 */
public interface IInterfaceNameIndex
{
	/** The interface of that qualified name; null if none. */
	IInterfaceDefinition getByQualifiedName(String qualifiedName);

	/** The interfaces of that unqualified name. */
	IInterfaceDefinition[] getByShortName(String shortName);

	/** All the interfaces. */
	IInterfaceDefinition[] getAllInterfaces();

	/** All the interfaces; those marked [ExcludeClass] only if includeExcluded. */
	IInterfaceDefinition[] getAllInterfaces(boolean includeExcluded);

	/** The interfaces the file sees: all but those marked [ExcludeClass]. */
	default IInterfaceDefinition[] getAllInterfaces(IFileNode file)
	{
		return getAllInterfaces(false);
	}
}
