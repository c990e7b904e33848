package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IVariableDefinition.VariableClassification;
import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's parameter node: name:Type = default, or ...rest. Its assigned
 * value is the default value. The parameter of a catch clause is one too.
 */
public class ParameterNode extends VariableNode implements IParameterNode
{
	private boolean fRest;

	public ParameterNode()
	{
		super(ASTNodeID.ParameterID, false);
	}

	@Override
	public VariableClassification getVariableClassification()
	{
		return VariableClassification.PARAMETER;
	}

	/** Whether the parameter is a rest parameter (...rest). */
	public boolean isRest()
	{
		return fRest;
	}

	public void setRest(boolean rest)
	{
		fRest = rest;
	}
}
