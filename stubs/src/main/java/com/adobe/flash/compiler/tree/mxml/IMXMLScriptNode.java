package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's MXML script node: the ActionScript of an fx:Script tag.
 */
public interface IMXMLScriptNode extends IASNode
{
}
