package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;

/**
 * Stand-in for the code model's base of location processors (the finders of places to insert code):
 * finds the node near an offset that new code relates to.
 */
public abstract class LocationProcessor
{
	/**
	 * The definition or scoped node nearest the offset, starting from the innermost node that contains
	 * it: in the gap between a scoped node's children (a block of a file, package, class or function),
	 * the definition (class, function, variable ...) that follows the offset there; else the node
	 * itself or its nearest ancestor that is a definition or scoped node. Null if the node is null.
	 */
	protected IASNode getNearestNode(IASNode node, int offset)
	{
		IASNode current = node;
		while (current != null && !(current instanceof IDefinitionNode) && !(current instanceof IScopedNode))
			current = current.getParent();
		if (current instanceof IScopedNode)
		{
			IASNode next = current.getSucceedingNode(offset);
			if (next instanceof IDefinitionNode)
				return next;
		}
		return current;
	}
}
