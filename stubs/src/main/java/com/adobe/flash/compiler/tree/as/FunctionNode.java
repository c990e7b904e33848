package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's function node: function [get|set] name(params):Type { ... }. A
 * function without body (in an interface, or native) gets an empty block at the end of its signature.
 */
public class FunctionNode extends ScopedDefinitionNode implements IFunctionNode
{
	private final List<ParameterNode> fParameters = new ArrayList<ParameterNode>();
	private ExpressionNode fReturnType;
	private boolean fGetter;
	private boolean fSetter;
	private boolean fHasBody;

	public FunctionNode(boolean getter, boolean setter)
	{
		super(getter ? ASTNodeID.GetterID : setter ? ASTNodeID.SetterID : ASTNodeID.FunctionID);
		fGetter = getter;
		fSetter = setter;
	}

	@Override
	public IFunctionDefinition getDefinition()
	{
		return super.getDefinition() instanceof IFunctionDefinition ? (IFunctionDefinition)super.getDefinition() : null;
	}

	public IParameterNode[] getParameterNodes()
	{
		return fParameters.toArray(new IParameterNode[fParameters.size()]);
	}

	public String getReturnType()
	{
		return fReturnType != null ? fReturnType.getTypeText() : ""; //$NON-NLS-1$
	}

	/** The node of the return type as written; null when not given. */
	public ExpressionNode getReturnTypeNode()
	{
		return fReturnType;
	}

	public boolean isConstructor()
	{
		if (fGetter || fSetter)
			return false;
		IASNode block = getParent();
		return block != null && block.getParent() instanceof ClassNode
				&& ((ClassNode)block.getParent()).getName().equals(getName()) && getName().length() > 0;
	}

	public boolean isGetter()
	{
		return fGetter;
	}

	public boolean isSetter()
	{
		return fSetter;
	}

	/** Whether the function has a body ({ ... }). */
	public boolean hasBody()
	{
		return fHasBody;
	}

	public void addParameter(ParameterNode parameter)
	{
		fParameters.add(parameter);
		addChild(parameter);
	}

	public void setReturnTypeNode(ExpressionNode node)
	{
		fReturnType = node;
		addChild(node);
	}

	public void setHasBody(boolean hasBody)
	{
		fHasBody = hasBody;
	}
}
