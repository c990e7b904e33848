package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's binary operator node: left op right, and a ? b : c (CONDITIONAL,
 * with the three parts as children).
 */
public class OperatorNode extends ExpressionNode implements IBinaryOperatorNode
{
	private final OperatorType fOperator;
	private ExpressionNode fLeft;
	private ExpressionNode fRight;

	public OperatorNode(OperatorType operator)
	{
		this(ASTNodeID.BinaryOperatorID, operator);
	}

	protected OperatorNode(ASTNodeID id, OperatorType operator)
	{
		super(id);
		fOperator = operator;
	}

	public OperatorType getOperator()
	{
		return fOperator;
	}

	public IExpressionNode getLeftOperandNode()
	{
		return fLeft;
	}

	public IExpressionNode getRightOperandNode()
	{
		return fRight;
	}

	public void setLeftOperandNode(ExpressionNode left)
	{
		fLeft = left;
		addChild(left);
	}

	public void setRightOperandNode(ExpressionNode right)
	{
		fRight = right;
		addChild(right);
	}
}
