package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's block node: a list of statements ({ ... }, a single statement as
 * a body, or a CONFIG::name { ... } block).
 */
public class ContainerNode extends ASNode implements IBlockNode
{
	private ContainerType fContainerType;

	public ContainerNode(ASTNodeID id, ContainerType type)
	{
		super(id);
		fContainerType = type;
	}

	public ContainerType getContainerType()
	{
		return fContainerType;
	}

	public void setContainerType(ContainerType type)
	{
		fContainerType = type;
	}
}
