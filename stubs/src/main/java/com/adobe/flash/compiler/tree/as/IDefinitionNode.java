package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the ActionScript compiler's definition node: a package, class, interface, function, variable,
 * parameter or namespace declaration.
 */
public interface IDefinitionNode extends IASNode
{
	/** The definition built for this node; null until definitions are built for the tree. */
	IDefinition getDefinition();

	/** The short name. */
	String getName();

	/** The name with the package, such as a.b.C, for package-level definitions; else the short name. */
	String getQualifiedName();

	/** The path of the file of the node. */
	String getContainingFilePath();

	/** The offset of the name; the node's start when it has no name. */
	int getNameStart();

	/** The offset one past the name; the node's start when it has no name. */
	int getNameEnd();

	/** The namespace written on the definition (public, private, a custom namespace...); null if none. */
	String getNamespace();
}
