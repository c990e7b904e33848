package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's scoped definition node: a definition with a block (package, class,
 * interface, function).
 */
public interface IScopedDefinitionNode extends IDefinitionNode
{
	/** The block of the definition; for a function without body (in an interface) an empty block. */
	IScopedNode getScopedNode();
}
