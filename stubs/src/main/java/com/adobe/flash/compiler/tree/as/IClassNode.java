package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's class node: class C extends B implements I, J { ... }.
 */
public interface IClassNode extends ICommonClassNode
{
}
