package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's function call node: f(a, b), or new T(a).
 */
public interface IFunctionCallNode extends IExpressionNode
{
	/** The called expression (f, a.b, T). */
	IExpressionNode getNameNode();

	/** The arguments; empty when there are none. */
	IExpressionNode[] getArgumentNodes();

	/** Whether the call is a new expression. */
	boolean isNewExpression();

	/** The definition of the called function (or class, for new); null if unknown. */
	IDefinition resolveCalledExpression(ICompilerProject project);
}
