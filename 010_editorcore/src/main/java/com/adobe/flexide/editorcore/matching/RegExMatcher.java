package com.adobe.flexide.editorcore.matching;

import java.util.regex.Pattern;

/**
 * Wildcard filter, as typed in the type pickers: '*' stands for any text and '?' for any one
 * character, the rest is literal. The name must start with what the filter describes, so "A*Button"
 * matches "AlertButton" and "AButtonBar". A filter without wildcards matches nothing here (the
 * starts-with matcher covers it).
 */
public class RegExMatcher extends AbstractFlexNameMatcher
{
    /**
     * Contribution id of this matcher.
     */
    public static final String ID = "RegExMatcher"; //$NON-NLS-1$

    /**
     * The compiled filter, or null if the filter has no wildcard.
     */
    private Pattern fPattern;

    @Override
    protected void initFilterString(String filter)
    {
        if (filter.indexOf('*') == -1 && filter.indexOf('?') == -1)
        {
            fPattern = null;
            return;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < filter.length(); i++)
        {
            char c = filter.charAt(i);
            if (c == '*' || c == '?')
            {
                if (literal.length() > 0)
                {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : "."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                literal.append(c);
            }
        }
        if (literal.length() > 0)
        {
            regex.append(Pattern.quote(literal.toString()));
        }
        regex.append(".*"); //$NON-NLS-1$
        fPattern = Pattern.compile(regex.toString(), isCaseSensitve() ? 0 : Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE);
    }

    @Override
    public boolean matches(String name)
    {
        return fPattern != null && name != null && fPattern.matcher(name).matches();
    }

    @Override
    public String getId()
    {
        return ID;
    }
}
