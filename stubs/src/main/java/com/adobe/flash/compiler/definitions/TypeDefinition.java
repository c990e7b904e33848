package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.ITypeNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a class or interface, with the
 * scope of its members.
 */
abstract class TypeDefinition extends Definition implements ITypeDefinition
{
	final Scope fScope;

	TypeDefinition(ITypeNode node, String packageName, String path, Scope containingScope)
	{
		super(node, node.getName(), packageName, path);
		fContainingScope = containingScope;
		fScope = new Scope(node.getScopedNode(), this, containingScope);
	}

	@Override
	public IASScope getContainedScope()
	{
		return fScope;
	}

	/** The types this one extends or implements directly, those that resolve. */
	abstract ITypeDefinition[] directSuperTypes(ICompilerProject project);

	/** Walks the base classes and interfaces (and theirs) breadth first, each once. */
	@Override
	public boolean isInstanceOf(String qualifiedName, ICompilerProject project)
	{
		Set<String> seen = new HashSet<String>();
		Deque<ITypeDefinition> todo = new ArrayDeque<ITypeDefinition>();
		todo.add(this);
		while (!todo.isEmpty())
		{
			ITypeDefinition type = todo.removeFirst();
			if (!seen.add(type.getQualifiedName()))
				continue;
			if (type.getQualifiedName().equals(qualifiedName))
				return true;
			if (type instanceof TypeDefinition)
			{
				for (ITypeDefinition superType : ((TypeDefinition) type).directSuperTypes(project))
					todo.add(superType);
			}
			else if (type instanceof IClassDefinition)
			{
				if (type.isInstanceOf(qualifiedName, project))
					return true;
			}
		}
		return false;
	}

	@Override
	public String getTypeAsDisplayString()
	{
		return "Class"; //$NON-NLS-1$
	}

	/** A type names no type of its own: the type of the expression naming it is Class. */
	@Override
	public ITypeDefinition resolveType(ICompilerProject project)
	{
		return null;
	}
}
