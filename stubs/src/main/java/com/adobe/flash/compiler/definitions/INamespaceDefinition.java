package com.adobe.flash.compiler.definitions;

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

	NamespaceClassification getNamespaceClassification();

	/** The URI of the namespace: the declared one, or one made from its qualified name. */
	String getURI();
}
