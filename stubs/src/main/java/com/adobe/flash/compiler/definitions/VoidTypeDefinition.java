package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): the built-in type void, the
 * return type of a function declared ":void". It has no source and no members.
 */
final class VoidTypeDefinition extends Definition implements ITypeDefinition
{
	static final VoidTypeDefinition VOID = new VoidTypeDefinition();

	private VoidTypeDefinition()
	{
		super(null, "void", "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isInstanceOf(String qualifiedName, ICompilerProject project)
	{
		return getQualifiedName().equals(qualifiedName);
	}

	@Override
	public IASScope getContainedScope()
	{
		return new Scope(null, this, null);
	}

	@Override
	public boolean isPublic()
	{
		return true;
	}

	@Override
	public String getTypeAsDisplayString()
	{
		return "Class"; //$NON-NLS-1$
	}

	@Override
	public ITypeDefinition resolveType(ICompilerProject project)
	{
		return null;
	}
}
