package com.adobe.flexide.editorcore.matching;

/**
 * Matches names (for example of content assist proposals) against a filter string.
 */
public interface IFlexNameMatcher
{
    /**
     * Which strings of a proposal a matcher is applied to.
     */
    enum MatchType
    {
        DISPLAY_STRING, REPLACEMENT_STRING
    }

    /**
     * @return true if the name matches the current filter.
     */
    boolean matches(String name);

    /**
     * Sets the filter the names are matched against.
     */
    void setFilter(String filter, boolean isCaseSensitive);

    /**
     * @return the filter as it was set.
     */
    String getFilterString();

    /**
     * @return the contribution id of this matcher.
     */
    String getId();
}
