package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's use namespace node: use namespace ns;
 */
public interface IUseNamespaceNode extends IStatementNode
{
}
