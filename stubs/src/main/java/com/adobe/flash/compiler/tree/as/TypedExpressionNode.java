package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's typed expression node: Vector.&lt;T&gt;.
 */
public class TypedExpressionNode extends ExpressionNode implements ITypedExpressionNode
{
	private ExpressionNode fCollection;
	private ExpressionNode fType;

	public TypedExpressionNode()
	{
		super(ASTNodeID.TypedExpressionID);
	}

	/** The collection (Vector). */
	public ExpressionNode getCollectionNode()
	{
		return fCollection;
	}

	public IExpressionNode getTypeNode()
	{
		return fType;
	}

	@Override
	public String getTypeText()
	{
		return (fCollection != null ? fCollection.getTypeText() : "") + ".<" + (fType != null ? fType.getTypeText() : "") + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public void setCollectionNode(ExpressionNode collection)
	{
		fCollection = collection;
		addChild(collection);
	}

	public void setTypeNode(ExpressionNode type)
	{
		fType = type;
		addChild(type);
	}
}
