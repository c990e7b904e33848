/*
 * Tries several name matchers in the order they were added and accepts a name as soon as one of
 * them matches. The matching child's ID is stored in fId, so getId reports the outcome of the most
 * recent matches call. setFilter forwards the filter and case flag to every child that is
 * registered at that moment.
 */
package com.adobe.flexide.editorcore.matching;

import java.util.LinkedList;
import java.util.List;

/**
 * Composite matcher.
 */
public class CompositeFlexNameMatcher implements IFlexNameMatcher
{
    /**
     * All matchers.
     */
    protected List<IFlexNameMatcher> fMatchers = new LinkedList<IFlexNameMatcher>();

    /**
     * Matcher id, calculated during matching, which matcher matched.
     */
    protected String fId;

    /**
     * Filter.
     */
    protected String fFilter;

    /**
     * Add a matcher.
     * @param matcher matcher to add.
     */
    public void addMatcher(IFlexNameMatcher matcher)
    {
        fMatchers.add(matcher);
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.IFlexNameMatcher#matches(java.lang.String)
     */
    @Override
    public boolean matches(String name)
    {
        assert name != null;

        // An empty name matches without consulting any child and is reported under
        // StartsWithMatcher's ID.
        if (name.length() == 0)
        {
            fId = StartsWithMatcher.ID;
            return true;
        }

        // Earlier matchers take precedence, so the insertion order decides which ID is reported.
        for (IFlexNameMatcher matcher : fMatchers)
        {
            if (matcher.matches(name))
            {
                fId = matcher.getId();
                return true;
            }
        }

        // Until matches is called, getId returns null.
        fId = "nomatch"; //$NON-NLS-1$
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.IFlexNameMatcher#setFilter(java.lang.String, boolean)
     */
    @Override
    public void setFilter(String filter, boolean isCaseSensitive)
    {
        fFilter = filter;
        // A matcher added after this call does not receive the current filter.
        for (IFlexNameMatcher matcher : fMatchers)
        {
            matcher.setFilter(filter, isCaseSensitive);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.IFlexNameMatcher#getId()
     */
    @Override
    public String getId()
    {
        return fId;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.IFlexNameMatcher#getFilterString()
     */
    @Override
    public String getFilterString()
    {
        return fFilter;
    }
}
