package com.adobe.flexide.mxml.core.utils;

import com.adobe.flash.compiler.definitions.IClassDefinition;

import java.util.Comparator;

/**
 * Orders classes by their short name, ignoring case, then by their qualified name, so that lists
 * of classes (skins) read alphabetically and classes of the same name keep a stable order.
 */
class IClassTypeComparator implements Comparator<IClassDefinition>
{
    public int compare(IClassDefinition o1, IClassDefinition o2)
    {
        int result = o1.getBaseName().compareToIgnoreCase(o2.getBaseName());
        if (result == 0)
        {
            result = o1.getQualifiedName().compareTo(o2.getQualifiedName());
        }
        return result;
    }
}
