package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's class node: class C extends B implements I, J { ... }.
 */
public class ClassNode extends ScopedDefinitionNode implements IClassNode
{
	private IdentifierNode fBaseClass;
	private final List<IdentifierNode> fInterfaces = new ArrayList<IdentifierNode>();

	public ClassNode()
	{
		super(ASTNodeID.ClassID);
	}

	@Override
	public IClassDefinition getDefinition()
	{
		return super.getDefinition() instanceof IClassDefinition ? (IClassDefinition)super.getDefinition() : null;
	}

	/** The node of the base class name as written; null when there is no extends clause. */
	public IdentifierNode getBaseClassNode()
	{
		return fBaseClass;
	}

	/** The base class name as written; null when there is no extends clause. */
	public String getBaseClassName()
	{
		return fBaseClass != null ? fBaseClass.getName() : null;
	}

	/** The nodes of the implemented interface names as written. */
	public List<IdentifierNode> getImplementedInterfaceNodes()
	{
		return fInterfaces;
	}

	public void setBaseClassNode(IdentifierNode node)
	{
		fBaseClass = node;
		addChild(node);
	}

	public void addImplementedInterfaceNode(IdentifierNode node)
	{
		fInterfaces.add(node);
		addChild(node);
	}
}
