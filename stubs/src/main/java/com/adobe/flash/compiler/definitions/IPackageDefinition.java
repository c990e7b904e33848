package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's package definition: a package block of a file, whose members
 * are the definitions of that block.
 */
public interface IPackageDefinition extends IScopedDefinition
{
}
