package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IInterfaceNode;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.as.InterfaceNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): an interface, with the interfaces
 * it extends resolved from the names written in its declaration.
 */
final class InterfaceDefinition extends TypeDefinition implements IInterfaceDefinition
{
	InterfaceDefinition(IInterfaceNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}

	@Override
	public IInterfaceNode getNode()
	{
		return (IInterfaceNode) fNode;
	}

	@Override
	public IInterfaceDefinition[] resolveExtendedInterfaces(ICompilerProject project)
	{
		List<IInterfaceDefinition> interfaces = new ArrayList<IInterfaceDefinition>();
		for (IdentifierNode name : ((InterfaceNode) fNode).getExtendedInterfaceNodes())
		{
			ITypeDefinition type = Resolver.resolveType(name.getName(), typeSite(), project);
			if (type instanceof IInterfaceDefinition && type != this)
				interfaces.add((IInterfaceDefinition) type);
		}
		return interfaces.toArray(new IInterfaceDefinition[0]);
	}

	@Override
	ITypeDefinition[] directSuperTypes(ICompilerProject project)
	{
		return resolveExtendedInterfaces(project);
	}
}
