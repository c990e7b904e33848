/*
 * Shows the strings held by a PropertiesList as rows of a JFace table and keeps those rows in step
 * with the list. The viewer's input must be a PropertiesList. inputChanged subscribes this
 * provider to the new list and unsubscribes it from the old one. That list then calls addProperty,
 * removeProperty or updateProperty, which change the table and select the affected row.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

class OrderContentProvider implements IStructuredContentProvider,
        IPropertyListChangeListerner
{
    private TableViewer tableViewer = null;
    private PropertiesList propertiesList = null;
    
    public OrderContentProvider(TableViewer tableViewer)
    {
        this.tableViewer = tableViewer;
    }
    
    public Object[] getElements(Object inputElement)
    {
        // Every call overwrites the stored list with the current input, and an input of any other
        // type throws ClassCastException.
        propertiesList = (PropertiesList)inputElement;
        
        if (propertiesList != null) {
            // when table view being initialized, table viewer asks content
            // provider for all elements to determine the view's size
            return propertiesList.getProperties();
        } else {
            return null;
        }
    }

    public void dispose()
    {
        
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        if (newInput != null) {
            ((PropertiesList)newInput).addChangeListener(this);
        }
        if (oldInput != null) {
            ((PropertiesList)oldInput).removeChangeListener(this);
        }
        
    }

    public void addProperty(String property)
    {
        tableViewer.add(property);
        // The added row is selected and revealed so that it is visible straight after it is added.
        tableViewer.setSelection(new StructuredSelection(property));
        tableViewer.refresh(property);
        // reveal the new property in view
        tableViewer.reveal(property);
    }

    public void removeProperty(String property)
    {
        // Rebuilds every row from the current input rather than removing a single element.
        tableViewer.refresh();
    }

    public void updateProperty(String property, int index)
    {
        // The index is the row position to overwrite, and that row is then selected.
        tableViewer.replace(property, index);
        tableViewer.setSelection(new StructuredSelection(property));
    }
}
