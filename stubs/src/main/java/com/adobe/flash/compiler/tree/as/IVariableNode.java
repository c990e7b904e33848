package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IVariableDefinition.VariableClassification;

/**
 * Stand-in for the ActionScript compiler's variable node: var, const, or a parameter.
 */
public interface IVariableNode extends IDefinitionNode
{
	/** The type as written; "" when not given. */
	String getVariableType();

	/** The node of the type; null when not given. */
	IExpressionNode getVariableTypeNode();

	/** The initial value; null when not given. */
	IExpressionNode getAssignedValueNode();

	/** Where the variable is declared: a local, a class member, a package member, a parameter... */
	VariableClassification getVariableClassification();
}
