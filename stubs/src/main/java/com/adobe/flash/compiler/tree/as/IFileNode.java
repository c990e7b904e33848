package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the ActionScript compiler's file node: the root of the tree of a file.
 */
public interface IFileNode extends IScopedNode
{
	/**
	 * The definition nodes at the top level of the file: those in the package block and those after it.
	 *
	 * @param includeDefinitionsOutsideOfPackage whether the ones after the package block count
	 * @param includeNonPublicDefinitions whether the ones that are not public (all outside the package) count
	 */
	IDefinitionNode[] getTopLevelDefinitionNodes(boolean includeDefinitionsOutsideOfPackage, boolean includeNonPublicDefinitions);

	/**
	 * The definitions of the top-level definition nodes (see getTopLevelDefinitionNodes) that have one.
	 */
	IDefinition[] getTopLevelDefinitions(boolean includeDefinitionsOutsideOfPackage, boolean includeNonPublicDefinitions);

	/**
	 * Whether the file pulls in code from other files: an include directive (include "a.as") in
	 * ActionScript, or a Script tag with a source attribute in MXML.
	 */
	boolean hasIncludes();
}
