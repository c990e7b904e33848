package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's definition node with a block: the base of the package, class,
 * interface and function nodes.
 */
public abstract class ScopedDefinitionNode extends DefinitionNode implements IScopedDefinitionNode
{
	private ScopedBlockNode fBlock;

	protected ScopedDefinitionNode(ASTNodeID id)
	{
		super(id);
	}

	public ScopedBlockNode getScopedNode()
	{
		return fBlock;
	}

	public void setScopedNode(ScopedBlockNode block)
	{
		fBlock = block;
		addChild(block);
	}
}
