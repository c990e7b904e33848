package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's typed expression node: Vector.&lt;T&gt;.
 */
public interface ITypedExpressionNode extends IExpressionNode
{
	/** The element type (T). */
	IExpressionNode getTypeNode();
}
