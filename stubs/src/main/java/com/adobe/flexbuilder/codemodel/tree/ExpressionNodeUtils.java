package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's helpers on expression nodes.
 */
public class ExpressionNodeUtils
{
	private ExpressionNodeUtils()
	{
	}

	/**
	 * The definition the expression resolves to (see IExpressionNode.resolve) in the project of its
	 * file; null if it resolves to none.
	 */
	public static IDefinition getDefinition(IExpressionNode node)
	{
		if (node == null)
			return null;
		String path = node.getSourcePath();
		IProject project = path == null ? null : CMFactory.getManager().getProjectForFile(new Path(path));
		return node.resolve(project == null ? null : project.getCompilerProject());
	}

	/** The definition the expression resolves to in the cache's project. */
	public static IDefinition getDefinition(IExpressionNode node, ASDefinitionCache cache)
	{
		if (node == null)
			return null;
		ICompilerProject project = cache == null ? null : cache.getProject();
		return project == null ? getDefinition(node) : node.resolve(project);
	}
}
