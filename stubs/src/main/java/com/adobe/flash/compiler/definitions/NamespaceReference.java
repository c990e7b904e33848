package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): the namespace written on a
 * definition. A user-defined namespace resolves like a name from the definition's scope.
 */
final class NamespaceReference implements INamespaceReference
{
	static final String PUBLIC = "public"; //$NON-NLS-1$
	static final String PRIVATE = "private"; //$NON-NLS-1$
	static final String PROTECTED = "protected"; //$NON-NLS-1$
	static final String INTERNAL = "internal"; //$NON-NLS-1$

	private final String fName;
	private final Definition fOwner;

	NamespaceReference(String name, Definition owner)
	{
		fName = name;
		fOwner = owner;
	}

	@Override
	public String getBaseName()
	{
		return fName;
	}

	/** Whether it is one of public, private, protected and internal. */
	boolean isLanguageNamespace()
	{
		return PUBLIC.equals(fName) || PRIVATE.equals(fName) || PROTECTED.equals(fName) || INTERNAL.equals(fName);
	}

	/** A language namespace resolves to its own definition; a user namespace to its declaration. */
	@Override
	public INamespaceDefinition resolveNamespaceReference(ICompilerProject project)
	{
		if (isLanguageNamespace())
			return NamespaceDefinition.language(fName, fOwner);
		IDefinition found = Resolver.resolveName(fName, fOwner.typeSite(), project, INamespaceDefinition.class);
		return found instanceof INamespaceDefinition ? (INamespaceDefinition) found : null;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof NamespaceReference && fName.equals(((NamespaceReference) other).fName);
	}

	@Override
	public int hashCode()
	{
		return fName.hashCode();
	}

	@Override
	public String toString()
	{
		return fName;
	}
}
