package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.references.INamespaceReference;

/**
 * Stand-in for the ActionScript compiler's namespace definition (namespace name = "uri").
 */
public interface INamespaceDefinition extends IDocumentableDefinition
{
	/** Where the namespace is declared. */
	enum NamespaceClassification
	{
		LANGUAGE, LOCAL, CLASS_MEMBER, PACKAGE_MEMBER, FILE_MEMBER
	}

	/**
	 * The namespace of the definitions of a file outside its package block, private to the file. The
	 * stand-in's definitions outside a package carry internal (see Definition.getNamespaceReference).
	 */
	interface IFilePrivateNamespaceDefinition extends INamespaceDefinition, INamespaceReference
	{
	}

	NamespaceClassification getNamespaceClassification();

	/** The URI of the namespace: the declared one, or one made from its qualified name. */
	String getURI();
}
