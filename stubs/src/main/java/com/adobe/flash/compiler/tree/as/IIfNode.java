package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's if node: if (c) s [else if (c) s]... [else s].
 */
public interface IIfNode extends IStatementNode
{
	/** The condition of the first branch. */
	IExpressionNode getConditionalExpressionNode();

	/** The statement or block of the first branch. */
	IASNode getStatementContentsNode();

	/** The else-if branches; empty when none. */
	IIfNode[] getElseIfNodes();

	/** The final else branch; null when none. */
	IASNode getElseNode();
}
