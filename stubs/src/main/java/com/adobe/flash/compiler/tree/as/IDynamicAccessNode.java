package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's dynamic access node: a[b] (operator DYNAMIC_ACCESS).
 */
public interface IDynamicAccessNode extends IBinaryOperatorNode
{
}
