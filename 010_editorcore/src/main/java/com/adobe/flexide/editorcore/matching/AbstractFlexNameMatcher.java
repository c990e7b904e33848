package com.adobe.flexide.editorcore.matching;

/**
 * Abstract stuff common to all matchers, such as filter handling.
 */
public abstract class AbstractFlexNameMatcher implements IFlexNameMatcher
{
    /**
     * Case sensitive flag.
     */
    private boolean fIsCaseSensitive;

    /**
     * Filter string.
     */
    private String fFilterString;

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.IFlexNameMatcher#setFilter(java.lang.String, boolean)
     */
    @Override
    public void setFilter(String filter, boolean isCaseSensistive)
    {
        // The case flag is stored before initFilterString runs, because subclasses read
        // isCaseSensitve() while preparing their pattern.
        assert filter != null;
        fIsCaseSensitive = isCaseSensistive;
        fFilterString = filter;
        initFilterString(filter);
    }

    /**
     * Init the concrete filter. Called whenever the filter changes.
     * @param filter the filter string.
     */
    protected abstract void initFilterString(String filter);

    @Override
    public String getFilterString()
    {
        // Returns the filter as given, before any case folding a subclass applies.
        return fFilterString;
    }

    /**
     * @return true if case sensitive.
     */
    public final boolean isCaseSensitve()
    {
        return fIsCaseSensitive;
    }
}
