package com.adobe.flexide.editorcore.matching;

/**
 * Very basic starts-with filter, optionally case sensitive.
 */
public class StartsWithMatcher extends AbstractFlexNameMatcher
{
    /**
     * Contribution id of this matcher.
     */
    public static final String ID = "StartsWithMatcher"; //$NON-NLS-1$

    /**
     * The filter pattern the string must start with.
     */
    private String fPattern;

    /**
     * Constructor.
     */
    public StartsWithMatcher()
    {
        super();
    }

    @Override
    public boolean matches(String test)
    {
        if (isCaseSensitve())
        {
            return test.startsWith(fPattern);
        }
        else
        {
            return test.toLowerCase().startsWith(fPattern);
        }
    }

    @Override
    public void initFilterString(String filter)
    {
        // Example: with case sensitivity off, filter "Get" is stored as "get". Matches lowercases
        // the input too, so "GetName" matches.
        fPattern = (isCaseSensitve() ? filter : filter.toLowerCase());
    }

    @Override
    public String getId()
    {
        return ID;
    }
}
