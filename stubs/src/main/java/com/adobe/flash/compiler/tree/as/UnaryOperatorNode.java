package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's unary operator node: !a, -a, typeof a, a++...
 */
public class UnaryOperatorNode extends ExpressionNode implements IUnaryOperatorNode
{
	private final OperatorType fOperator;
	private ExpressionNode fOperand;

	public UnaryOperatorNode(OperatorType operator)
	{
		super(ASTNodeID.UnaryOperatorID);
		fOperator = operator;
	}

	public OperatorType getOperator()
	{
		return fOperator;
	}

	/** The operand; null in incomplete code. */
	public ExpressionNode getOperandNode()
	{
		return fOperand;
	}

	public void setOperandNode(ExpressionNode operand)
	{
		fOperand = operand;
		addChild(operand);
	}
}
