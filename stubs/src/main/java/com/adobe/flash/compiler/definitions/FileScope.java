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
	private final String fPath;

	FileScope(IScopedNode node, String path)
	{
		super(node, null, null);
		fPath = path;
	}

	@Override
	public String getContainingPath()
	{
		return fPath;
	}

	/** The name of the file's package; "" when the file has no package block or an unnamed one. */
	String getPackageName()
	{
		for (IDefinition definition : fDefinitions)
		{
			if (definition instanceof PackageDefinition)
				return definition.getBaseName();
		}
		return ""; //$NON-NLS-1$
	}
}
