package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * A sorted set of proposals. The comparator decides both order and identity: a proposal comparing
 * equal to one already present is not added.
 */
public class ProposalSet<T extends IFlexCompletionProposal>
{
	/**
	 * Create a proposal set
	 * @param typed the string that has been typed
	 * @param comparator - a comparator to order the proposals in the set
	 * @param matcher - the matcher to test proposals with; a camel case / starts with matcher if null
	 */
	public ProposalSet(String typed, Comparator<T> comparator, IFlexNameMatcher matcher)
	{
		// A null typed string leaves fTyped null. Every proposal that passes the filter is then
		// added without name matching.
		if (typed != null)
		{
			fTyped = typed;
		}

		fProposals = new TreeSet<T>(comparator);
		// The default matcher accepts a proposal if either its camel-case or its starts-with
		// matcher does.
		if (matcher == null)
		{
			CompositeFlexNameMatcher cm = new CompositeFlexNameMatcher();
			cm.addMatcher(new CamelCaseMatcher());
			cm.addMatcher(new StartsWithMatcher());
			fMatcher = cm;
		}
		else
		{
			fMatcher = matcher;
		}
		// Called even when fTyped is null.
		fMatcher.setFilter(fTyped, false);
	}

	/**
	 * Add an IProposalFilter to test whether proposals should be added
	 * @param filter
	 */
	public void setProposalFilter(IProposalFilter filter)
	{
		fProposalFilter = filter;
	}

	/**
	 * Add a completion proposal to the set. The proposal will be subject to filtering
	 * if a filter is installed
	 * @param proposal
	 */
	public void add(T proposal)
	{
		boolean add = true;
		if (fProposalFilter != null)
		{
			// The proposal filter runs before the name match. A rejected proposal is never
			// matched.
			add = fProposalFilter.accept(proposal);
		}

		if (add)
		{
			if (fTyped != null)
			{
				if (proposal.matches(fMatcher))
				{
					fProposals.add(proposal);
				}
			}
			else
			{
				fProposals.add(proposal);
			}
		}
	}

	/**
	 * Ensures a proposal is removed from the set
	 * @param proposal
	 */
	public void remove(T proposal)
	{
		// Removal uses the comparator, so it removes whichever entry compares equal.
		fProposals.remove(proposal);
	}

	/**
	 * Convert to an array
	 */
	public IFlexCompletionProposal[] toArray()
	{
		return fProposals.toArray(new IFlexCompletionProposal[0]);
	}

	public String toString()
	{
		return fProposals.toString();
	}

	private TreeSet<T> fProposals;
	protected String fTyped = null;
	private IFlexNameMatcher fMatcher;
	private IProposalFilter fProposalFilter;
}
