package com.adobe.flexide.as.core.ui.dialogs;

import java.util.Comparator;

public class TypeComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        // Names starting with '_' or '$' sort after all others, so "_foo" comes after "Zed".
        // Within each group the order ignores case. Both strings must be non-empty, or charAt(0)
        // throws.
        char first = o1.charAt(0);
        switch (first) {
        case '_':
        case '$':
            switch (o2.charAt(0)) {
            case '$':
            case '_':
                // both start with underscore or dollar sign, compare ignoring case
                return o1.compareToIgnoreCase(o2);
            default:
                // underscore and dollar signs should be listed after other characters.
                return 1;
            }
        default:
            switch (o2.charAt(0)) {
            case '$':
            case '_':
                return -1;
            default:
                return o1.compareToIgnoreCase(o2);
            }
        }
    }

}
