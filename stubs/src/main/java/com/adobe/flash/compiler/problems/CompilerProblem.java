package com.adobe.flash.compiler.problems;

import com.adobe.flash.compiler.tree.as.IASNode;

import java.util.Objects;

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

	/** The name as written that the problem is about, if any. */
	protected final String fName;

	/** A problem about the text of that node. */
	protected CompilerProblem(IASNode site)
	{
		this(site, null);
	}

	/** A problem about the name as written at that node. */
	protected CompilerProblem(IASNode site, String name)
	{
		this(site.getSourcePath(), site.getStart(), site.getEnd(), site.getLine(), name);
	}

	protected CompilerProblem(String sourcePath, int start, int end, int line)
	{
		this(sourcePath, start, end, line, null);
	}

	private CompilerProblem(String sourcePath, int start, int end, int line, String name)
	{
		fName = name;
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

	/** The line of the start, counted from 0; -1 if none. */
	public int getLine()
	{
		return fLine;
	}

	/** The message, as the compiler states it. */
	public abstract String getMessage();

	/** Two problems are equal when they are of the same kind, in the same place, with the same message. */
	@Override
	public boolean equals(Object other)
	{
		if (other == null || other.getClass() != getClass())
			return false;
		CompilerProblem that = (CompilerProblem) other;
		return fStart == that.fStart && fEnd == that.fEnd && Objects.equals(fSourcePath, that.fSourcePath)
				&& Objects.equals(getMessage(), that.getMessage());
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(getClass().getName(), fSourcePath, Integer.valueOf(fStart), Integer.valueOf(fEnd));
	}

	@Override
	public String toString()
	{
		return getMessage();
	}
}
