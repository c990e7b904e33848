package com.adobe.flexide.mxml.core.editor;

import java.util.HashSet;
import java.util.Set;

import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.PrefixCompositeFlexNameMatcher;

/**
 * Name matcher for MXML completion: matches prefixed tag names ("s:Button"). The text before a
 * colon in the filter is taken as a prefix only when the document declares it (see addPrefix);
 * otherwise the filter is matched whole. A name whose local part matches but whose prefix differs
 * from the typed one is a potential match, kept only when potential matches are shown.
 */
public class MXMLCompositeFlexNameMatcher extends PrefixCompositeFlexNameMatcher
{
	/**
	 * Whether names that match only on their local part match
	 */
	private final boolean fShowPotentialMatches;
	
	/**
	 * The prefixes the document declares
	 */
	private final Set<String> fPrefixes = new HashSet<String>();
	
	/**
	 * Constructor; potential matches are shown.
	 */
	public MXMLCompositeFlexNameMatcher()
	{
		this(true);
	}
	
	/**
	 * Constructor
	 * 
	 * @param showPotentialMatches - whether names that match only on their local part match
	 */
	public MXMLCompositeFlexNameMatcher(boolean showPotentialMatches)
	{
		fShowPotentialMatches = showPotentialMatches;
	}
	
	/**
	 * Forgets the declared prefixes.
	 */
	public void resetPrefixes()
	{
		fPrefixes.clear();
	}
	
	/**
	 * Adds a prefix the document declares.
	 * 
	 * @param prefix - the prefix, e.g. "s"
	 */
	public void addPrefix(String prefix)
	{
		if (prefix != null)
			fPrefixes.add(prefix);
	}
	
	@Override
	public boolean matches(String name)
	{
		String filter = fFilter;
		int separator = filter == null ? -1 : filter.lastIndexOf(getPrefixSeparator());
		if (separator > 0 && !fPrefixes.isEmpty() && !fPrefixes.contains(filter.substring(0, separator)))
		{
			// not a prefix of the document: the filter is matched whole
			return matchesWhole(name);
		}
		boolean matches = super.matches(name);
		if (matches && NO_PREFIX_MATCH.equals(fId) && !fShowPotentialMatches)
		{
			fId = "nomatch"; //$NON-NLS-1$
			return false;
		}
		return matches;
	}
	
	private boolean matchesWhole(String name)
	{
		if (name.length() == 0)
			return super.matches(name);
		for (IFlexNameMatcher matcher : fMatchers)
		{
			if (matcher.matches(name))
			{
				fId = matcher.getId();
				return true;
			}
		}
		fId = "nomatch"; //$NON-NLS-1$
		return false;
	}
}
