package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's return node: return [value];
 */
public class ReturnNode extends ASNode implements IReturnNode
{
	public ReturnNode()
	{
		super(ASTNodeID.ReturnStatementID);
	}
}
