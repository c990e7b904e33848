package com.adobe.flash.compiler.tree.metadata;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;

/**
 * Stand-in for the ActionScript compiler's metadata tag node: [Name(key="value", ...)] in front of a
 * definition.
 */
public interface IMetaTagNode extends IASNode
{
	/** The tag name, such as Event. */
	String getTagName();

	/** The definition the tag decorates; null when no definition follows the tag. */
	IDefinitionNode getDecoratedDefinitionNode();
}
