package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's dynamic access node: a[b].
 */
public class DynamicAccessNode extends OperatorNode implements IDynamicAccessNode
{
	public DynamicAccessNode()
	{
		super(ASTNodeID.ArrayIndexExpressionID, OperatorType.DYNAMIC_ACCESS);
	}
}
