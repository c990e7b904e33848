package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of an implemented or extended interface that does not resolve. It covers the name as written.
 */
public final class UnknownInterfaceProblem extends CompilerProblem
{
	private final String fName;

	public UnknownInterfaceProblem(IASNode site, String name)
	{
		super(site);
		fName = name;
	}

	/** The name as written. */
	public String getName()
	{
		return fName;
	}

	@Override
	public String getMessage()
	{
		return "Interface " + fName + " was not found."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
