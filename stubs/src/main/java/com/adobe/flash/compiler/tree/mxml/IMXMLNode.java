package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's MXML node: a node made from MXML markup rather than parsed
 * from ActionScript (the MXML file node, its document node and its script nodes).
 */
public interface IMXMLNode extends IASNode
{
}
