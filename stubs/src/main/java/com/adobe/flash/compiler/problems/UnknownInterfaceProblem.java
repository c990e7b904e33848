package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of an implemented or extended interface that does not resolve. It covers the name as written.
 */
public final class UnknownInterfaceProblem extends CompilerProblem
{
	public UnknownInterfaceProblem(IASNode site, String name)
	{
		super(site, name);
	}

	@Override
	public String getMessage()
	{
		return "Interface " + fName + " was not found."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
