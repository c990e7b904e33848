package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's language identifier node: this, super, * or void.
 */
public class LanguageIdentifierNode extends IdentifierNode implements ILanguageIdentifierNode
{
	public LanguageIdentifierNode(String name)
	{
		super(ASTNodeID.LanguageIdentifierID, name, IdentifierType.NAME);
	}
}
