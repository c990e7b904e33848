package com.adobe.flash.compiler.tree.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML script node: the ActionScript of an fx:Script tag. It
 * spans the tag's content (between the start tag and the end tag); its children are the statements and
 * declarations of the script, with offsets in the MXML file.
 */
public interface IMXMLScriptNode extends IMXMLNode
{
}
