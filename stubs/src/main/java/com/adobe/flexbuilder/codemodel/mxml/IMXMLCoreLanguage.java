package com.adobe.flexbuilder.codemodel.mxml;

/**
 * Stand-in for the code model's core MXML language of an MXML version (MXMLVersion.getCoreLanguage):
 * its language namespace and which tag namespaces a project of that version may use.
 */
public interface IMXMLCoreLanguage
{
	/** The language namespace, such as http://ns.adobe.com/mxml/2009. */
	String getCoreLanguageURI();

	/**
	 * Whether tags of the namespace may be used with this language: the package namespaces ("a.b.*",
	 * "*") always, and the framework namespaces of the language's version.
	 */
	boolean isCompatible(String namespace);
}
