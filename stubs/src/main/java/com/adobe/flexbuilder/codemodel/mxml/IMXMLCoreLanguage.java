package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's core MXML language of an MXML version (MXMLVersion.getCoreLanguage):
 * its language namespace, its own tags, and which tag namespaces a project of that version may use.
 * See MXMLCoreLanguage for the stand-in's two languages.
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

	/** The language's own tags (Script, Style, Metadata, Binding...). */
	XMLName[] getAllLanguageElements();

	/** Whether the tag is one of the language's own tags. */
	boolean isLanguageTag(XMLName tagName);

	/** The Script tag. */
	XMLName resolveScript();

	/** The Style tag. */
	XMLName resolveStyle();

	/** The Metadata tag. */
	XMLName resolveMetadata();

	/** The Binding tag. */
	XMLName resolveBinding();

	/** The Component tag. */
	XMLName resolveComponent();

	/** The Array tag. */
	XMLName resolveArray();

	/** The resolver of what may be written in the tag of that name (its parent unknown). */
	IMXMLChildTagResolver getResolver(IMXMLDataProvider provider, XMLName tagName, IProject project);

	/** The resolver of what may be written in the tag of that name inside that parent tag. */
	IMXMLChildTagResolver getResolver(IMXMLDataProvider provider, XMLName tagName, XMLName parentTagName, IProject project);
}
