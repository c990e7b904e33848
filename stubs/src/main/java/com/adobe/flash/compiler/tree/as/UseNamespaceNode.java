package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's use namespace node: use namespace ns;
 */
public class UseNamespaceNode extends ASNode implements IUseNamespaceNode
{
	public UseNamespaceNode()
	{
		super(ASTNodeID.UseID);
	}
}
