package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's package node: package a.b { ... }.
 */
public interface IPackageNode extends IScopedDefinitionNode
{
	/** The package name; "" for an unnamed package. */
	@Override
	String getPackageName();
}
