package com.adobe.flash.compiler.units;

import com.adobe.flash.compiler.problems.ICompilerProblem;

import java.util.Collection;

/**
 * Stand-in for the ActionScript compiler's invisible compilation unit: a unit over an editor's text, which
 * other units do not see.
 */
public interface IInvisibleCompilationUnit extends ICompilationUnit
{
	/** Drops what was computed, so the next request parses the current text again. */
	void clean();

	/** Adds the problems of the unit's current text. */
	void getCompilerProblems(Collection<ICompilerProblem> problems) throws InterruptedException;
}
