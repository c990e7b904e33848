package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's package node: package a.b { ... }. Its name node is one
 * identifier with the dotted name.
 */
public class PackageNode extends ScopedDefinitionNode implements IPackageNode
{
	public PackageNode()
	{
		super(ASTNodeID.PackageID);
	}

	@Override
	public String getPackageName()
	{
		return getName();
	}

	@Override
	public String getQualifiedName()
	{
		return getName();
	}
}
