package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's base of problems: a problem about the text of a node (or a
 * range of a file), with its message. Its id is the name of its class.
 */
public abstract class CompilerProblem implements ICompilerProblem
{
	private final String fSourcePath;
	private final int fStart;
	private final int fEnd;
	private final int fLine;

	/** A problem about the text of that node. */
	protected CompilerProblem(IASNode site)
	{
		this(site.getSourcePath(), site.getStart(), site.getEnd(), site.getLine());
	}

	protected CompilerProblem(String sourcePath, int start, int end, int line)
	{
		fSourcePath = sourcePath;
		fStart = start;
		fEnd = end;
		fLine = line;
	}

	@Override
	public String getID()
	{
		return getClass().getName();
	}

	@Override
	public String getSourcePath()
	{
		return fSourcePath;
	}

	@Override
	public int getStart()
	{
		return fStart;
	}

	@Override
	public int getEnd()
	{
		return fEnd;
	}

	@Override
	public int getLine()
	{
		return fLine;
	}

	/** Whether the problem is a warning rather than an error. */
	public boolean isWarning()
	{
		return false;
	}

	/** The message, as the compiler states it. */
	public abstract String getMessage();

	@Override
	public String toString()
	{
		return getMessage();
	}
}
