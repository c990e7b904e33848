package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.scopes.IFileScope;
import com.adobe.flash.compiler.tree.as.IScopedNode;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): the scope of a file. It holds the
 * package-level definitions (those of the package block) and the file-level ones (after the block); the
 * package definitions themselves are in it too.
 */
final class FileScope extends Scope implements IFileScope
{
	FileScope(IScopedNode node)
	{
		super(node, null, null);
	}
}
