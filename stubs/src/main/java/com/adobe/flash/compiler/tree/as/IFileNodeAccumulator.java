package com.adobe.flash.compiler.tree.as;

import java.util.List;

/**
 * Stand-in for the ActionScript compiler's file node accumulator: a file node that keeps what its parse
 * found across the file, such as all its import nodes.
 */
public interface IFileNodeAccumulator
{
	/** All the import nodes of the file, in file order. */
	List<IImportNode> getImportNodes();
}
