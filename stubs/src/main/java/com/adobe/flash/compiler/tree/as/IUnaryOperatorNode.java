package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's unary operator node (!a, -a, typeof a, a++...).
 */
public interface IUnaryOperatorNode extends IOperatorNode
{
}
