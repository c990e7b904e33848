package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's parameter node: a parameter of a function.
 */
public interface IParameterNode extends IVariableNode
{
}
