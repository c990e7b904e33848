package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's interface node: interface I extends J, K { ... }.
 */
public class InterfaceNode extends ScopedDefinitionNode implements IInterfaceNode
{
	private final List<IdentifierNode> fExtended = new ArrayList<IdentifierNode>();

	public InterfaceNode()
	{
		super(ASTNodeID.InterfaceID);
	}

	@Override
	public IInterfaceDefinition getDefinition()
	{
		return super.getDefinition() instanceof IInterfaceDefinition ? (IInterfaceDefinition)super.getDefinition() : null;
	}

	/** The nodes of the extended interface names as written. */
	public List<IdentifierNode> getExtendedInterfaceNodes()
	{
		return fExtended;
	}

	public void addExtendedInterfaceNode(IdentifierNode node)
	{
		fExtended.add(node);
		addChild(node);
	}
}
