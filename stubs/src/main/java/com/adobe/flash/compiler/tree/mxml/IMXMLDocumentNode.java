package com.adobe.flash.compiler.tree.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML document node: the class the root tag of an MXML file
 * defines (see IMXMLFileNode.getDocumentNode).
 */
public interface IMXMLDocumentNode extends IMXMLClassDefinitionNode
{
}
