package com.adobe.flash.compiler.problems;

/**
 * Stand-in for the ActionScript compiler's problem: an error or warning found in a source file, with its
 * place in that file.
 */
public interface ICompilerProblem
{
	/** The problem's id: the name of its class, such as com.adobe.flash.compiler.problems.UnknownTypeProblem. */
	String getID();

	/** The path of the file the problem is in; null if none. */
	String getSourcePath();

	/** The offset of the start of the text the problem is about; -1 if none. */
	int getStart();

	/** The offset just after the text the problem is about; -1 if none. */
	int getEnd();
}
