/*
 * Supplies the name matcher for CSS content assist, combining camel-case and starts-with matching,
 * with "|" given to the base class as the prefix separator.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.PrefixCompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

public class CSSCompositeFlexNameMatcher extends PrefixCompositeFlexNameMatcher {

    public static IFlexNameMatcher createDefault()
    {
        CSSCompositeFlexNameMatcher matcher = new CSSCompositeFlexNameMatcher();
        matcher.addMatcher(new CamelCaseMatcher());
        matcher.addMatcher(new StartsWithMatcher());
        return matcher;
    }

    /**
     * CSS separates a namespace prefix from a type name with |, as in s|Button.
     */
    protected String getPrefixSeparator() {
        return "|";
    }
}
