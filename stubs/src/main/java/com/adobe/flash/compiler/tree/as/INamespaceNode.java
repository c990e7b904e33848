package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's namespace declaration node: namespace ns = "uri".
 */
public interface INamespaceNode extends IDefinitionNode
{
}
