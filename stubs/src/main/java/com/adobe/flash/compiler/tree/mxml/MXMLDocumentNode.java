package com.adobe.flash.compiler.tree.mxml;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.tree.as.ASNode;
import com.adobe.flash.compiler.tree.as.ClassNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's MXML document node (see IMXMLDocumentNode): a class node named
 * after the file, extending the class of the root tag, whose block holds the script nodes; MXMLFileNode
 * makes it.
 */
public class MXMLDocumentNode extends ClassNode implements IMXMLDocumentNode
{
	@Override
	public IClassDefinition getClassDefinition()
	{
		return getDefinition();
	}

	@Override
	public IMXMLScriptNode[] getScriptNodes()
	{
		List<IMXMLScriptNode> scripts = new ArrayList<IMXMLScriptNode>();
		if (getScopedNode() != null)
		{
			for (ASNode child : getScopedNode().getChildren())
			{
				if (child instanceof IMXMLScriptNode)
					scripts.add((IMXMLScriptNode)child);
			}
		}
		return scripts.toArray(new IMXMLScriptNode[scripts.size()]);
	}
}
