package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's namespace decoration node: the namespace (public, private, a
 * custom namespace...) in front of a definition.
 */
public interface INamespaceDecorationNode extends IIdentifierNode
{
}
