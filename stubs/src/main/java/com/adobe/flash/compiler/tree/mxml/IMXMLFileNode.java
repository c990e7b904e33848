package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.tree.as.IFileNode;

/**
 * Stand-in for the ActionScript compiler's MXML file node: the root of the tree of an MXML file.
 */
public interface IMXMLFileNode extends IFileNode, IMXMLNode
{
	/** The class the document's root tag defines; null when the document has no root tag. */
	IMXMLClassDefinitionNode getDocumentNode();
}
