package com.adobe.flash.compiler.definitions;

import com.adobe.flexbuilder.codemodel.definitions.IPackage;

/**
 * Stand-in for the ActionScript compiler's package definition: a package block of a file, whose members
 * are the definitions of that block. It is also the older code model's IPackage.
 */
public interface IPackageDefinition extends IScopedDefinition, IPackage
{
	/** What a package definition stands for. */
	enum PackageKind
	{
		/** A package block written in a file. */
		CONCRETE,
		/** A package known only from a folder, with no block of its own. */
		VIRTUAL
	}

	/** The stand-in's package definitions are all made from package blocks. */
	default PackageKind getPackageKind()
	{
		return PackageKind.CONCRETE;
	}
}
