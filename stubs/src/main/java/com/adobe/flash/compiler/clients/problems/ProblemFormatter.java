package com.adobe.flash.compiler.clients.problems;

import com.adobe.flash.compiler.problems.CompilerProblem;
import com.adobe.flash.compiler.problems.ICompilerProblem;

/**
 * Stand-in for the ActionScript compiler's problem formatter: turns a problem into the message shown to
 * the user.
 */
public class ProblemFormatter
{
	/** The problem's message; for a problem of an unknown kind, its id. */
	public String format(ICompilerProblem problem)
	{
		if (problem instanceof CompilerProblem)
			return ((CompilerProblem) problem).getMessage();
		return problem.getID();
	}
}
