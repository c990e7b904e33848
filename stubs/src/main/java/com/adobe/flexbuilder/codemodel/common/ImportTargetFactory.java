package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.IImportTarget;
import com.adobe.flash.compiler.common.ImportTarget;

/**
 * Stand-in for the code model's factory of import targets (CMFactory.getImportTargetFactory()).
 */
public class ImportTargetFactory
{
	ImportTargetFactory()
	{
	}

	/** The target of an import of that name: "a.b.C", or a wildcard "a.b.*" (or "*"). */
	public IImportTarget getImportTargetForQualifiedName(String qualifiedName)
	{
		return new ImportTarget(qualifiedName);
	}

	/** The target of a wildcard import of the package ("a.b" gives "a.b.*"; "" gives "*"). */
	public IImportTarget getImportTargetForPackageName(String packageName)
	{
		return new ImportTarget(packageName == null || packageName.isEmpty() ? "*" : packageName + ".*"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
