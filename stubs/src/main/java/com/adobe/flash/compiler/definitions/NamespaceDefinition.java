package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.tree.as.INamespaceNode;
import com.adobe.flash.compiler.tree.as.NamespaceNode;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a namespace, declared (namespace
 * name = "uri";) or one of the language's (public, private, protected, internal).
 */
final class NamespaceDefinition extends Definition implements INamespaceDefinition
{
	private final boolean fLanguage;

	private NamespaceDefinition(INamespaceNode node, String baseName, String packageName, String path, boolean language)
	{
		super(node, baseName, packageName, path);
		fLanguage = language;
	}

	NamespaceDefinition(INamespaceNode node, String packageName, String path, Scope containingScope)
	{
		this(node, node.getName(), packageName, path, false);
		fContainingScope = containingScope;
	}

	/** The language namespace of that name, as seen from the definition it is written on. */
	static NamespaceDefinition language(String name, Definition owner)
	{
		NamespaceDefinition namespace = new NamespaceDefinition(null, name, owner.fPackageName, null, true);
		namespace.fContainingScope = owner.fContainingScope;
		return namespace;
	}

	@Override
	public NamespaceClassification getNamespaceClassification()
	{
		if (fLanguage)
			return NamespaceClassification.LANGUAGE;
		if (fParent instanceof TypeDefinition)
			return NamespaceClassification.CLASS_MEMBER;
		if (fParent instanceof PackageDefinition)
			return NamespaceClassification.PACKAGE_MEMBER;
		if (fParent == null)
			return NamespaceClassification.FILE_MEMBER;
		return NamespaceClassification.LOCAL;
	}

	/**
	 * The string the declaration assigns; else, for a declared namespace, its qualified name; for a
	 * language namespace its name.
	 */
	@Override
	public String getURI()
	{
		String uri = fNode instanceof NamespaceNode ? ((NamespaceNode) fNode).getURI() : null;
		if (uri != null && !uri.isEmpty())
			return uri;
		return fLanguage ? fBaseName : getQualifiedName();
	}

	@Override
	public boolean isImplicit()
	{
		return fLanguage;
	}

	@Override
	public boolean isPublic()
	{
		return fLanguage || super.isPublic();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!fLanguage)
			return this == other;
		return other instanceof NamespaceDefinition && ((NamespaceDefinition) other).fLanguage
				&& fBaseName.equals(((NamespaceDefinition) other).fBaseName);
	}

	@Override
	public int hashCode()
	{
		return fLanguage ? fBaseName.hashCode() : System.identityHashCode(this);
	}
}
