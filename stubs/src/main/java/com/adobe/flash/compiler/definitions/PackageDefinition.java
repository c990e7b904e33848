package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IPackageNode;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a package block of a file. Its
 * base and qualified names are the package's name; its scope lists the definitions of the block (they
 * belong to the file scope as well).
 */
final class PackageDefinition extends Definition implements IPackageDefinition
{
	final Scope fScope;

	PackageDefinition(IPackageNode node, String packageName, String path, FileScope fileScope)
	{
		super(node, packageName, packageName, path);
		fScope = new Scope(node == null ? null : node.getScopedNode(), this, fileScope);
	}

	@Override
	public String getQualifiedName()
	{
		return fBaseName;
	}

	/** Packages are public. */
	@Override
	public INamespaceReference getNamespaceReference()
	{
		return new NamespaceReference(NamespaceReference.PUBLIC, this);
	}

	@Override
	public IASScope getContainedScope()
	{
		return fScope;
	}
}
