package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IInterfaceDefinition;

/**
 * Stand-in for the ActionScript compiler's interface node: interface I extends J, K { ... }.
 */
public interface IInterfaceNode extends ITypeNode
{
	/** The interface definition; null until definitions are built for the tree. */
	@Override
	IInterfaceDefinition getDefinition();
}
