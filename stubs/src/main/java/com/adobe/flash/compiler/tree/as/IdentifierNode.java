package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's identifier node. In expressions a name is NAME and a.b a member
 * access; where a type, package or import name is written (after a colon, extends, implements, import,
 * package) a dotted name is one FULLY_QUALIFIED_NAME identifier. An empty name stands where a name is
 * missing in incomplete code (a.| or var x:|).
 */
public class IdentifierNode extends ExpressionNode implements IIdentifierNode
{
	private final String fName;
	private final IdentifierType fType;

	public IdentifierNode(String name, IdentifierType type)
	{
		this(ASTNodeID.IdentifierID, name, type);
	}

	protected IdentifierNode(ASTNodeID id, String name, IdentifierType type)
	{
		super(id);
		fName = name;
		fType = type;
	}

	public String getName()
	{
		return fName;
	}

	public IdentifierType getIdentifierType()
	{
		return fType;
	}

	@Override
	public String getTypeText()
	{
		return fName;
	}

	@Override
	public String toString()
	{
		return super.toString() + ":" + fName; //$NON-NLS-1$
	}
}
