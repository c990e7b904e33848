package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.tree.ASTNodeID;
import com.adobe.flash.compiler.tree.as.ContainerNode;

/**
 * Stand-in for the ActionScript compiler's MXML script node (see IMXMLScriptNode); MXMLFileNode makes it.
 */
public class MXMLScriptNode extends ContainerNode implements IMXMLScriptNode
{
	public MXMLScriptNode(int start, int end, int line)
	{
		super(ASTNodeID.BlockID, ContainerType.IMPLICIT);
		setStart(start, line, 0);
		setEnd(end);
	}
}
