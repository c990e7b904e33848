package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IVariableDefinition.VariableClassification;
import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's variable node: var name:Type = value, or const. In var a, b
 * each name gets its own node, all with the modifiers and metadata written in front of the first.
 */
public class VariableNode extends DefinitionNode implements IVariableNode
{
	private final boolean fConst;
	private ExpressionNode fType;
	private ExpressionNode fValue;

	public VariableNode(boolean isConst)
	{
		this(ASTNodeID.VariableID, isConst);
	}

	protected VariableNode(ASTNodeID id, boolean isConst)
	{
		super(id);
		fConst = isConst;
	}

	public String getVariableType()
	{
		return fType != null ? fType.getTypeText() : ""; //$NON-NLS-1$
	}

	public IExpressionNode getVariableTypeNode()
	{
		return fType;
	}

	public IExpressionNode getAssignedValueNode()
	{
		return fValue;
	}

	/** Whether the variable is a constant (const). */
	public boolean isConst()
	{
		return fConst;
	}

	public VariableClassification getVariableClassification()
	{
		// the block the variable is declared in, through blocks that open no scope
		IASNode block = getParent();
		while (block != null && !(block instanceof ScopedBlockNode))
			block = block.getParent();
		if (block == null || block instanceof FileNode)
			return VariableClassification.FILE_MEMBER;
		IASNode owner = block.getParent();
		if (owner instanceof ClassNode)
			return VariableClassification.CLASS_MEMBER;
		if (owner instanceof InterfaceNode)
			return VariableClassification.INTERFACE_MEMBER;
		if (owner instanceof PackageNode)
			return VariableClassification.PACKAGE_MEMBER;
		return VariableClassification.LOCAL;
	}

	public void setVariableTypeNode(ExpressionNode type)
	{
		fType = type;
		addChild(type);
	}

	public void setAssignedValueNode(ExpressionNode value)
	{
		fValue = value;
		addChild(value);
	}
}
