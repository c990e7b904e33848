package com.adobe.flash.compiler.clients.problems;

import com.adobe.flash.compiler.problems.ICompilerProblem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's problem query: collects problems and sorts them into errors
 * and warnings. The stand-in compiler knows no irrelevant problems and no internal errors, so the two
 * switches only keep what is set.
 */
public class ProblemQuery
{
	private final Object fSettings;
	private final List<ICompilerProblem> fProblems = new ArrayList<ICompilerProblem>();
	private boolean fShowIrrelevantProblems = true;
	private boolean fShowInternalErrors = true;

	public ProblemQuery()
	{
		this(null);
	}

	/** A query under the project's problem settings (kept; the stand-in's problems are all errors). */
	public ProblemQuery(Object problemSettings)
	{
		fSettings = problemSettings;
	}

	public void setShowIrrelevantProblems(boolean show)
	{
		fShowIrrelevantProblems = show;
	}

	public void setShowInternalErrors(boolean show)
	{
		fShowInternalErrors = show;
	}

	/** Adds the problems, leaving out those equal to one already added. */
	public void addAll(Collection<ICompilerProblem> problems)
	{
		for (ICompilerProblem problem : problems)
		{
			if (!fProblems.contains(problem))
				fProblems.add(problem);
		}
	}

	/**
	 * Adds the problems that are errors to the first collection and the warnings to the second. All the
	 * stand-in compiler's problems are errors.
	 */
	public void getErrorsAndWarnings(Collection<ICompilerProblem> errors, Collection<ICompilerProblem> warnings)
	{
		errors.addAll(fProblems);
	}

	@Override
	public String toString()
	{
		return "problem query of " + fProblems.size() + " problems" + (fSettings == null ? "" : " under " + fSettings) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ (fShowIrrelevantProblems ? "" : ", relevant only") + (fShowInternalErrors ? "" : ", no internal errors"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
