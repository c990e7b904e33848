package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of the base class of a class declaration that does not resolve. It covers the name as written.
 */
public final class UnknownSuperclassProblem extends CompilerProblem
{
	public UnknownSuperclassProblem(IASNode site, String name)
	{
		super(site, name);
	}

	@Override
	public String getMessage()
	{
		return "The definition of base class " + fName + " was not found."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
