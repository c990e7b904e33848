package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.tree.as.IFileNode;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's provider of a document's MXML data (MXML documents implement it; see
 * DefaultMXMLProvider for one without a document).
 */
public interface IMXMLDataProvider
{
	/** The document's MXML data; null if there is no document. */
	MXMLData getMXMLData();

	/** The syntax tree of the document; null if none. */
	IFileNode getIFileNode();

	/** The core language of the document's MXML version; null if unknown. */
	IMXMLCoreLanguage getCoreMXMLLanguage();

	/** The document's MXML version; null if unknown. */
	MXMLVersion getMXMLVersion();

	/** The prefixes the document's root tag declares, with their namespaces. */
	PrefixMap getRootTagNamespaceMap();

	/** The document's location in the file system; null if none. */
	IPath getIPath();

	/** The bridge from the document to the class it defines and its project. */
	MXMLClassBridge getClassBridge();
}
