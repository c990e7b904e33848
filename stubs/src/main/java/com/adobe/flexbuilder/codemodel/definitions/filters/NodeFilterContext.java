package com.adobe.flexbuilder.codemodel.definitions.filters;

import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;

/**
 * Stand-in for the code model's filter context of a search made from a node of a syntax tree: its scope
 * is that of the nearest block holding the node.
 */
public class NodeFilterContext implements IFilterContext
{
	private final IASNode fNode;

	public NodeFilterContext(IASNode node)
	{
		fNode = node;
	}

	@Override
	public IASScope getScope()
	{
		IASNode node = fNode;
		while (node != null)
		{
			if (node instanceof IScopedNode && ((IScopedNode) node).getScope() != null)
				return ((IScopedNode) node).getScope();
			node = node.getParent();
		}
		return null;
	}

	@Override
	public String getPackageName()
	{
		IASNode node = fNode;
		while (node != null && !(node instanceof IDefinitionNode))
			node = node.getParent();
		return node == null ? "" : ((IDefinitionNode) node).getPackageName(); //$NON-NLS-1$
	}
}
