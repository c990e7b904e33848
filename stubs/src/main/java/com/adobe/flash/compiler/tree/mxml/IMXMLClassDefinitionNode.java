package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;

/**
 * Stand-in for the ActionScript compiler's MXML class definition node: the class an MXML document defines.
 */
public interface IMXMLClassDefinitionNode extends ICommonClassNode, IMXMLNode
{
	/** The class definition; the same as getDefinition. */
	IClassDefinition getClassDefinition();

	/** The script blocks (Script tags) of the class, in file order. */
	IMXMLScriptNode[] getScriptNodes();
}
