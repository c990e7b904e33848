package com.adobe.flash.compiler.problems;

/**
 * Stand-in for the ActionScript compiler's problem ids. A problem marker carries the name of its id in
 * its "flexCompilerError" attribute, which ProblemID.valueOf turns back into the id. The stand-in
 * compiler knows one problem: a type name that no definition of the project has.
 */
public enum ProblemID
{
	UNKNOWN_TYPE
}
