package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's return node.
 */
public interface IReturnNode extends IStatementNode
{
}
