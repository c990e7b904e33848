package com.adobe.flash.compiler.definitions;

import com.adobe.flexbuilder.codemodel.definitions.IPackage;

/**
 * Stand-in for the ActionScript compiler's package definition: a package block of a file, whose members
 * are the definitions of that block. It is also the older code model's IPackage.
 */
public interface IPackageDefinition extends IScopedDefinition, IPackage
{
}
