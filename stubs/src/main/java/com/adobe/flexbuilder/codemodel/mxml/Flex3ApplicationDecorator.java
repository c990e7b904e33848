package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.tree.ProjectRootNode;

/**
 * Stand-in for the code model's helpers on a project's tree.
 */
public class Flex3ApplicationDecorator
{
	private Flex3ApplicationDecorator()
	{
	}

	/**
	 * The project root node of the node's tree; null if the node is none of a project's trees. The
	 * stand-in's trees are those of files, not of projects, so it has no project root node above
	 * them: null unless the node is one.
	 */
	public static ProjectRootNode getProjectRootNode(IASNode node)
	{
		return node instanceof ProjectRootNode ? (ProjectRootNode) node : null;
	}
}
