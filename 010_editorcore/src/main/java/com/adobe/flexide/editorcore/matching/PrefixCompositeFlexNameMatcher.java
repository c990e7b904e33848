package com.adobe.flexide.editorcore.matching;

/**
 * Composite matcher for prefixed names such as MXML tags ("s:Button") or CSS types ("s|Button"). A
 * name matches when the whole of it matches the filter, or when its part after the prefix does: the
 * local part is matched against the whole filter when the filter has no prefix, and against the
 * filter's local part when the filter's prefix is the name's. When only the local parts match (the
 * filter "s:Bu" and the name "mx:Button") the name is a potential match: matches returns true and
 * getId answers NO_PREFIX_MATCH. A filter with nothing after its prefix ("s:") has no local part to
 * match, so it matches only the names of its prefix.
 */
public class PrefixCompositeFlexNameMatcher extends CompositeFlexNameMatcher
{
    /**
     * Id of a match on the local part only, the prefixes differing.
     */
    public static final String NO_PREFIX_MATCH = "NoPrefixMatch"; //$NON-NLS-1$

    private boolean fIsCaseSensitive;

    @Override
    public void setFilter(String filter, boolean isCaseSensitive)
    {
        fIsCaseSensitive = isCaseSensitive;
        super.setFilter(filter, isCaseSensitive);
    }

    /**
     * @return what separates the prefix from the local name; ":" by default.
     */
    protected String getPrefixSeparator()
    {
        return ":"; //$NON-NLS-1$
    }

    @Override
    public boolean matches(String name)
    {
        if (super.matches(name))
        {
            return true;
        }
        String filter = fFilter;
        if (filter == null || filter.length() == 0)
        {
            return false;
        }
        String separator = getPrefixSeparator();
        int nameSeparator = name.indexOf(separator);
        String nameLocal = nameSeparator == -1 ? name : name.substring(nameSeparator + separator.length());
        int filterSeparator = filter.lastIndexOf(separator);
        if (filterSeparator == -1)
        {
            // the filter names no prefix: match it against the name without its prefix
            return nameSeparator != -1 && nameLocal.length() > 0 && super.matches(nameLocal);
        }

        String filterPrefix = filter.substring(0, filterSeparator);
        String filterLocal = filter.substring(filterSeparator + separator.length());
        String namePrefix = nameSeparator == -1 ? "" : name.substring(0, nameSeparator); //$NON-NLS-1$
        boolean samePrefix = fIsCaseSensitive ? namePrefix.equals(filterPrefix) : namePrefix
                .equalsIgnoreCase(filterPrefix);

        boolean localMatch;
        // match the local parts with the local part of the filter, then give the matchers the whole
        // filter back
        for (IFlexNameMatcher matcher : fMatchers)
        {
            matcher.setFilter(filterLocal, fIsCaseSensitive);
        }
        try
        {
            localMatch = nameLocal.length() == 0 ? filterLocal.length() == 0 : super.matches(nameLocal);
        }
        finally
        {
            for (IFlexNameMatcher matcher : fMatchers)
            {
                matcher.setFilter(filter, fIsCaseSensitive);
            }
        }
        if (!localMatch || (!samePrefix && filterLocal.length() == 0))
        {
            fId = "nomatch"; //$NON-NLS-1$
            return false;
        }
        if (!samePrefix)
        {
            fId = NO_PREFIX_MATCH;
        }
        return true;
    }
}
