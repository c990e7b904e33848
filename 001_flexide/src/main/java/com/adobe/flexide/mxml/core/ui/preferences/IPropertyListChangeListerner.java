package com.adobe.flexide.mxml.core.ui.preferences;

/**
 * Told of the changes of a PropertiesList.
 */
interface IPropertyListChangeListerner
{
    /**
     * A property was added at the end of the list.
     */
    public void addProperty(String property);

    /**
     * A property was removed from the list.
     */
    public void removeProperty(String property);

    /**
     * The property at the index was replaced by the one given.
     */
    public void updateProperty(String property, int index);
}
