package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IClassDefinition;

/**
 * Stand-in for the ActionScript compiler's class node, common to ActionScript classes and MXML documents.
 */
public interface ICommonClassNode extends ITypeNode
{
	/** The class definition; null until definitions are built for the tree. */
	@Override
	IClassDefinition getDefinition();
}
