package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's problem of a call of a name that no definition in scope, import, package or the project has. It covers the name as written.
 */
public final class CallUndefinedMethodProblem extends CompilerProblem
{
	public CallUndefinedMethodProblem(IASNode site, String name)
	{
		super(site, name);
	}

	@Override
	public String getMessage()
	{
		return "Call to a possibly undefined method " + fName + "."; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
