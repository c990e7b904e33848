package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's function expression node: function (params):Type { ... } used as
 * a value. Its child is the function node.
 */
public class FunctionObjectNode extends ExpressionNode
{
	public FunctionObjectNode()
	{
		super(ASTNodeID.FunctionObjectID);
	}

	/** The function. */
	public FunctionNode getFunctionNode()
	{
		return getChildCount() > 0 ? (FunctionNode)getChild(0) : null;
	}
}
