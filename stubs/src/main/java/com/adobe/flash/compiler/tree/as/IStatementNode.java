package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's statement node (if, for, while, switch, try, return, import...).
 */
public interface IStatementNode extends IASNode
{
}
