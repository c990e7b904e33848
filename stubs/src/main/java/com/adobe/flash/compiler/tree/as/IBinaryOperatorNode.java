package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's binary operator node (a = b, a == b, a.b, a[b]...).
 */
public interface IBinaryOperatorNode extends IOperatorNode
{
	/** The left operand; may be null in incomplete code. */
	IExpressionNode getLeftOperandNode();

	/** The right operand; may be null in incomplete code. */
	IExpressionNode getRightOperandNode();
}
