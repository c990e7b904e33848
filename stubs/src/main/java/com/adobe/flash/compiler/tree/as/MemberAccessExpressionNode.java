package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's member access node: a.b (MEMBER_ACCESS) or a..b
 * (DESCENDANT_ACCESS). Its right operand is an identifier, empty while the name is not typed yet.
 */
public class MemberAccessExpressionNode extends OperatorNode implements IMemberAccessExpressionNode
{
	public MemberAccessExpressionNode(OperatorType operator)
	{
		super(ASTNodeID.MemberAccessExpressionID, operator);
	}

	public String getDisplayString()
	{
		return text(getLeftOperandNode()) + getOperator().getOperatorText() + text(getRightOperandNode());
	}

	private static String text(IExpressionNode node)
	{
		if (node instanceof IMemberAccessExpressionNode)
			return ((IMemberAccessExpressionNode)node).getDisplayString();
		if (node instanceof IIdentifierNode)
			return ((IIdentifierNode)node).getName();
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getTypeText()
	{
		return getDisplayString();
	}
}
