package com.adobe.flash.compiler.parsing;

import com.adobe.flash.compiler.problems.CompilerProblem;

/**
 * Stand-in for the ActionScript compiler's syntax problem: text the stand-in parser could not read, such
 * as a missing closing brace or an unexpected token.
 */
public class SyntaxProblem extends CompilerProblem
{
	private final String fMessage;

	public SyntaxProblem(String sourcePath, int start, int end, int line, String message)
	{
		super(sourcePath, start, end, line);
		fMessage = message;
	}

	@Override
	public String getMessage()
	{
		return fMessage;
	}
}
