package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IClassNode;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): the type Vector.&lt;T&gt; written in
 * a declaration. It has no source; its members are those of the project's Vector class, if any, and its
 * element type is resolved from where it is written.
 */
final class AppliedVectorDefinition extends Definition implements IAppliedVectorDefinition
{
	private final String fElementType;
	private final Scope fSite;
	private final ICompilerProject fProject;

	AppliedVectorDefinition(String elementType, Scope site, ICompilerProject project)
	{
		super(null, "Vector.<" + elementType + ">", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fElementType = elementType;
		fSite = site;
		fProject = project;
		fContainingScope = site;
	}

	@Override
	public IClassNode getNode()
	{
		return null;
	}

	@Override
	public ITypeDefinition resolveElementType(ICompilerProject project)
	{
		return Resolver.resolveType(fElementType, fSite, project);
	}

	@Override
	public IClassDefinition resolveBaseClass(ICompilerProject project)
	{
		ITypeDefinition object = Resolver.resolveType("Object", fSite, project); //$NON-NLS-1$
		return object instanceof IClassDefinition ? (IClassDefinition) object : null;
	}

	@Override
	public IInterfaceDefinition[] resolveImplementedInterfaces(ICompilerProject project)
	{
		return new IInterfaceDefinition[0];
	}

	@Override
	public IEventDefinition[] findEventDefinitions(ICompilerProject project)
	{
		return new IEventDefinition[0];
	}

	@Override
	public IStyleDefinition[] findStyleDefinitions(ICompilerProject project)
	{
		return new IStyleDefinition[0];
	}

	@Override
	public IEffectDefinition[] findEffectDefinitions(ICompilerProject project)
	{
		return new IEffectDefinition[0];
	}

	@Override
	public boolean isInstanceOf(String qualifiedName, ICompilerProject project)
	{
		return getQualifiedName().equals(qualifiedName) || "Vector".equals(qualifiedName) //$NON-NLS-1$
				|| "Object".equals(qualifiedName); //$NON-NLS-1$
	}

	/** The members of the project's Vector class; an empty scope when the project has none. */
	@Override
	public IASScope getContainedScope()
	{
		ITypeDefinition vector = Resolver.resolveType("Vector", fSite, fProject); //$NON-NLS-1$
		return vector == null ? new Scope(null, this, fSite) : vector.getContainedScope();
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
