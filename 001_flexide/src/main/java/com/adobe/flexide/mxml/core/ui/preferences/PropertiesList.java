package com.adobe.flexide.mxml.core.ui.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of property (attribute) names, as the attribute order preference holds them,
 * that tells its listeners of each change.
 */
class PropertiesList
{
    private final List<String> fProperties = new ArrayList<String>();

    private final List<IPropertyListChangeListerner> fListeners = new ArrayList<IPropertyListChangeListerner>();

    public PropertiesList(String[] properties)
    {
        for (String property : properties)
        {
            fProperties.add(property);
        }
    }

    /**
     * @return the properties in their order
     */
    public String[] getProperties()
    {
        return fProperties.toArray(new String[fProperties.size()]);
    }

    /**
     * Adds a property at the end, unless it is in the list already.
     */
    public void addProperty(String property)
    {
        if (fProperties.contains(property))
            return;
        fProperties.add(property);
        for (IPropertyListChangeListerner listener : new ArrayList<IPropertyListChangeListerner>(fListeners))
            listener.addProperty(property);
    }

    public void removeProperty(String property)
    {
        if (!fProperties.remove(property))
            return;
        for (IPropertyListChangeListerner listener : new ArrayList<IPropertyListChangeListerner>(fListeners))
            listener.removeProperty(property);
    }

    /**
     * Replaces the property at the index.
     */
    public void updateProperty(String property, int index)
    {
        fProperties.set(index, property);
        for (IPropertyListChangeListerner listener : new ArrayList<IPropertyListChangeListerner>(fListeners))
            listener.updateProperty(property, index);
    }

    public void addChangeListener(IPropertyListChangeListerner listener)
    {
        if (!fListeners.contains(listener))
            fListeners.add(listener);
    }

    public void removeChangeListener(IPropertyListChangeListerner listener)
    {
        fListeners.remove(listener);
    }
}
