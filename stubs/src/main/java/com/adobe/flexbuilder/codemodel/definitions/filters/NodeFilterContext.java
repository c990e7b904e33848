package com.adobe.flexbuilder.codemodel.definitions.filters;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the code model's filter context of a search made from a node of a syntax tree.
 */
public class NodeFilterContext implements IFilterContext
{
	private final IASNode fNode;

	public NodeFilterContext(IASNode node)
	{
		fNode = node;
	}

	@Override
	public String toString()
	{
		return "context " + fNode; //$NON-NLS-1$
	}
}
