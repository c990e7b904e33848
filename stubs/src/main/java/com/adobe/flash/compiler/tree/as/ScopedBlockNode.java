package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's scoped block: the block of a file, package, class, interface or
 * function. Its scope is set by the definition builder (see com.adobe.flash.compiler.parsing.ASParser).
 */
public class ScopedBlockNode extends ContainerNode implements IScopedNode
{
	private IASScope fScope;

	public ScopedBlockNode(ContainerType type)
	{
		super(ASTNodeID.ScopedBlockID, type);
	}

	protected ScopedBlockNode(ASTNodeID id, ContainerType type)
	{
		super(id, type);
	}

	public IASScope getScope()
	{
		return fScope;
	}

	/** Sets the scope of definitions of this block (the definition builder calls it). */
	public void setScope(IASScope scope)
	{
		fScope = scope;
	}

	public void getAllImportNodes(Collection<IImportNode> importNodes)
	{
		List<ScopedBlockNode> blocks = new ArrayList<ScopedBlockNode>();
		for (IASNode node = this; node != null; node = node.getParent())
		{
			if (node instanceof ScopedBlockNode)
				blocks.add(0, (ScopedBlockNode)node);
		}
		for (ScopedBlockNode block : blocks)
			block.collectImports(block, importNodes);
	}

	/** Adds the imports among the node's children, looking into blocks that are not scoped. */
	private void collectImports(ASNode node, Collection<IImportNode> importNodes)
	{
		for (ASNode child : node.getChildren())
		{
			if (child instanceof IImportNode)
				importNodes.add((IImportNode)child);
			else if (child instanceof ContainerNode && !(child instanceof ScopedBlockNode))
				collectImports(child, importNodes);
		}
	}
}
