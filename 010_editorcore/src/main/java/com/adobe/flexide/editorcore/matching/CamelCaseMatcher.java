package com.adobe.flexide.editorcore.matching;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;

/**
 * Match based on character based pattern match, such as the Eclipse default 'content-assist'. A pattern character must match
 * the first character after a given camel case word boundary or it will be ignored.
 * 
 */
public class CamelCaseMatcher extends AbstractFlexNameMatcher
{
    /**
     * Contribution ID.
     */
    public static final String ID = "CamelCaseMatcher"; //$NON-NLS-1$

    /**
     * Pattern to search for.
     */
    private char[] fPattern;

    @Override
    public void initFilterString(String filter)
    {
        assert filter != null;
        fPattern = filter.toCharArray();
    }

    /**
     * Example: pattern "gNC" matches "getNameCount". "g" matches the first character, "N" skips
     * "et" to reach the upper case "N", and "C" skips "ame" to reach "C". Pattern "gN" fails on
     * "getX", because the first upper case letter reached is "X".
     */
    @Override
    public boolean matches(String input)
    {
        // An empty pattern, or no pattern set yet, matches nothing.
        if (fPattern == null || fPattern.length == 0)
        {
            return false;
        }

        char[] test = input.toCharArray();

        int iPattern = 0;
        int iTest = 0;
        int patternEnd = fPattern.length;
        int testEnd = test.length;

        char testChar;
        char patternChar;
        IASIdentifierAnalyzer identifierAnalyzer = CMFactory.getASIdentifierAnalyzer();

        // The first characters are compared exactly, whatever the case flag.
        if (fPattern[0] != test[0])
        {
            return false;
        }

        while (true)
        {
            iPattern++;
            iTest++;

            if (iPattern == patternEnd)
            {
                // full match
                return true;
            }

            if (iTest == testEnd)
            {
                return false;
            }

            if ((patternChar = fPattern[iPattern]) == (testChar = test[iTest]))
            {
                continue; // Match
            }

            if (!identifierAnalyzer.isValidIdentifierPart(testChar))
            {
                // A newly created id (e.g. autoclose)
                return false;
            }

            // Lower case letters and non-matching digits are skipped. The first upper case letter
            // reached must equal the pattern character, or the match fails.
            while (true)
            {
                // forward to the next camel case delimiter.
                if (iTest == testEnd)
                {
                    return false;
                }

                testChar = test[iTest];

                if (Character.isDigit(testChar))
                {
                    if (patternChar == testChar)
                    {
                        // Matched based on digit after digit in test.
                        break;
                    }
                }
                else if (Character.isUpperCase(testChar))
                {
                    if (patternChar == testChar)
                    {
                        // Matched based on upper case.
                        break;
                    }
                    else
                    {
                        return false;
                    }
                }

                iTest++;
            }
        }
    }

    @Override
    public String getId()
    {
        return ID;
    }
}
