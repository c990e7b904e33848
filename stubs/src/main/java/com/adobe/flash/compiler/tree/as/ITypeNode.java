package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's type node: a class or interface declaration.
 */
public interface ITypeNode extends IScopedDefinitionNode
{
}
