package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's namespace declaration node: namespace ns = "uri".
 */
public class NamespaceNode extends DefinitionNode implements INamespaceNode
{
	private ExpressionNode fValue;

	public NamespaceNode()
	{
		super(ASTNodeID.NamespaceID);
	}

	/** The URI as written, without quotes; null when not given as a string. */
	public String getURI()
	{
		return fValue instanceof LiteralNode ? ((LiteralNode)fValue).getValue() : null;
	}

	public void setValueNode(ExpressionNode value)
	{
		fValue = value;
		addChild(value);
	}
}
