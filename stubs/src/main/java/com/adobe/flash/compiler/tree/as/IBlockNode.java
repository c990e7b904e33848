package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's block node: the statements of a block that opens no scope.
 */
public interface IBlockNode extends IContainerNode
{
}
