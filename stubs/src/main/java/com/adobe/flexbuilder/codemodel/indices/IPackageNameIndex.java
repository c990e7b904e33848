package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IPackageDefinition;

/**
 * Stand-in for the code model's package name index of a project (IProject.getIndex("packageName")):
 * the packages the project's files and its SDK's sources declare.
 */
public interface IPackageNameIndex
{
	/** The package of that qualified name; null if no file declares it. */
	IPackageDefinition getByQualifiedName(String qualifiedName);

	/** The first parts of the names of the packages the files declare ("mx" for mx.controls), sorted. */
	String[] getAllFirstPrefixes();
}
