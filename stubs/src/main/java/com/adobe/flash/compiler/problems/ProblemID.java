package com.adobe.flash.compiler.problems;

/**
 * Stand-in for the ActionScript compiler's problem ids. A problem marker carries the name of its id in
 * its "flexCompilerError" attribute, which ProblemID.valueOf turns back into the id; getID gives the id
 * of a problem. The stand-in compiler finds unknown types, base classes and interfaces, and names used
 * in code that nothing defines; the other ids are those the plug-ins name.
 */
public enum ProblemID
{
	UNKNOWN_TYPE,
	PROBLEM_Unknown,
	PROBLEM_UnknownType,
	PROBLEM_UnknownSuperclass,
	PROBLEM_UnknownInterface,
	PROBLEM_AccessUndefinedMember,
	PROBLEM_AccessUndefinedProperty,
	PROBLEM_CallUndefinedMethod,
	PROBLEM_StrictUndefinedMethod;

	/** The id of a problem, from its class; PROBLEM_Unknown for a problem of another kind. */
	public static ProblemID getID(ICompilerProblem problem)
	{
		if (problem instanceof UnknownTypeProblem)
			return PROBLEM_UnknownType;
		if (problem instanceof UnknownSuperclassProblem)
			return PROBLEM_UnknownSuperclass;
		if (problem instanceof UnknownInterfaceProblem)
			return PROBLEM_UnknownInterface;
		if (problem instanceof AccessUndefinedPropertyProblem)
			return PROBLEM_AccessUndefinedProperty;
		if (problem instanceof CallUndefinedMethodProblem)
			return PROBLEM_CallUndefinedMethod;
		return PROBLEM_Unknown;
	}
}
