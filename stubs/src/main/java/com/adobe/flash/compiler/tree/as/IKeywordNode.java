package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's keyword node (a keyword such as class, function, var).
 */
public interface IKeywordNode extends IASNode
{
}
