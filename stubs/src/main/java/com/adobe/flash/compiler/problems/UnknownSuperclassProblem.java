package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of the base class of a class declaration that does not resolve. It covers the name as written.
 */
public final class UnknownSuperclassProblem extends CompilerProblem
{
	private final String fName;

	public UnknownSuperclassProblem(IASNode site, String name)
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
		return "The definition of base class " + fName + " was not found."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
