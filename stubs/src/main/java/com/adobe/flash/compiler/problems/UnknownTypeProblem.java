package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of the type of a declaration (a variable, parameter or return type) names no type that the file's imports, its package or the project define. It covers the name as written.
 */
public final class UnknownTypeProblem extends CompilerProblem
{
	public UnknownTypeProblem(IASNode site, String name)
	{
		super(site, name);
	}

	@Override
	public String getMessage()
	{
		return "Type was not found or was not a compile-time constant: " + fName + "."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
