package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's member access node: a.b (operator MEMBER_ACCESS).
 */
public interface IMemberAccessExpressionNode extends IBinaryOperatorNode
{
	/** The dotted text of the expression as written, without white space, such as a.b.c. */
	String getDisplayString();
}
