package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.scopes.IASScope;

import java.util.Collection;

/**
 * Stand-in for the ActionScript compiler's scoped node: the block of a file, package, class, interface or
 * function, which holds a scope of definitions.
 */
public interface IScopedNode extends IContainerNode
{
	/** The scope of definitions of this block; null until definitions are built for the tree. */
	IASScope getScope();

	/**
	 * Adds the import nodes that are visible in this block: those of this block and of the enclosing blocks,
	 * in source order from the outermost.
	 */
	void getAllImportNodes(Collection<IImportNode> importNodes);
}
