package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of a name used in code that no definition in scope, import, package or the project has. It covers the name as written.
 */
public final class AccessUndefinedPropertyProblem extends CompilerProblem
{
	public AccessUndefinedPropertyProblem(IASNode site, String name)
	{
		super(site, name);
	}

	@Override
	public String getMessage()
	{
		return "Access of undefined property " + fName + "."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
