package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's function call node: f(a, b), or new T(a) (also new T without
 * arguments). The arguments are children of an argument list node, which spans the parentheses.
 */
public class FunctionCallNode extends ExpressionNode implements IFunctionCallNode
{
	private final boolean fNew;
	private ExpressionNode fName;
	private ContainerNode fArgumentList;
	private final List<ExpressionNode> fArguments = new ArrayList<ExpressionNode>();

	public FunctionCallNode(boolean isNew)
	{
		super(ASTNodeID.FunctionCallID);
		fNew = isNew;
	}

	public IExpressionNode getNameNode()
	{
		return fName;
	}

	public IExpressionNode[] getArgumentNodes()
	{
		return fArguments.toArray(new IExpressionNode[fArguments.size()]);
	}

	public boolean isNewExpression()
	{
		return fNew;
	}

	public IDefinition resolveCalledExpression(ICompilerProject project)
	{
		return fName != null ? fName.resolve(project) : null;
	}

	/** The node of the parentheses and arguments; null for new T without them. */
	public ContainerNode getArgumentsNode()
	{
		return fArgumentList;
	}

	public void setNameNode(ExpressionNode name)
	{
		fName = name;
		addChild(name);
	}

	public void setArgumentsNode(ContainerNode arguments)
	{
		fArgumentList = arguments;
		addChild(arguments);
	}

	public void addArgument(ExpressionNode argument)
	{
		if (argument != null && fArgumentList != null)
		{
			fArguments.add(argument);
			fArgumentList.addChild(argument);
		}
	}
}
