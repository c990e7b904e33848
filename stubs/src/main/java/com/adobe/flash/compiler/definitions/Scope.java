package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IScopedNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): the scope of a block (a class's,
 * interface's or function's; a package's see PackageDefinition, a file's FileScope), holding the
 * definitions declared in it in source order.
 */
class Scope implements IASScope
{
	final IScopedNode fNode;
	final Definition fDefinition;
	final Scope fContainingScope;
	final List<IDefinition> fDefinitions = new ArrayList<IDefinition>();

	Scope(IScopedNode node, Definition definition, Scope containingScope)
	{
		fNode = node;
		fDefinition = definition;
		fContainingScope = containingScope;
	}

	@Override
	public IScopedNode getScopeNode()
	{
		return fNode;
	}

	@Override
	public IScopedDefinition getDefinition()
	{
		return fDefinition instanceof IScopedDefinition ? (IScopedDefinition) fDefinition : null;
	}

	@Override
	public IASScope getContainingScope()
	{
		return fContainingScope;
	}

	@Override
	public Collection<IDefinition> getAllLocalDefinitions()
	{
		return new ArrayList<IDefinition>(fDefinitions);
	}

	@Override
	public Collection<IDefinition> getLocalDefinitionSetByName(String name)
	{
		List<IDefinition> found = new ArrayList<IDefinition>();
		for (IDefinition definition : fDefinitions)
		{
			if (definition.getBaseName().equals(name))
				found.add(definition);
		}
		return found;
	}

	/** The file scope this scope is in. */
	FileScope getFileScope()
	{
		Scope scope = this;
		while (scope.fContainingScope != null)
			scope = scope.fContainingScope;
		return scope instanceof FileScope ? (FileScope) scope : null;
	}

	@Override
	public String toString()
	{
		return "scope of " + (fDefinition == null ? fNode : fDefinition); //$NON-NLS-1$
	}
}
