package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexbuilder.designmodel.IDesignItem;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content over IDesignItem elements. Subclasses decide which elements open as containers.
 */
public abstract class DesignItemContentProvider implements
		ITreeContentProvider
{
	/**
	 * Get children from the input element.
	 * @param parentElement
	 * @return The children or an empty array.
	 */
	public Object[] getChildren(Object parentElement)
	{
		// Subclasses must return true from showChildren only for IDesignItem elements, or this
		// cast fails.
		return showChildren(parentElement) ? getNonVirtualChildren((IDesignItem)parentElement) : new Object[0];
	}
	
	/**
	 * Get the parent for the element
	 * @param element
	 * @return The parent or ignore any virtual parents, null if not part of
	 * the design tree.
	 */
	public Object getParent(Object element)
	{
		if( !(element instanceof IDesignItem) )
		{
			return null;
		}
		IDesignItem parent = (IDesignItem) element;
		// Climb past virtual ancestors to the first non-virtual one. Returns null when the chain
		// ends without one.
		do
		{
			parent = parent.getParentItem();
		}
		while( parent != null && parent.isVirtual() );
		return parent;
	}

	/**
	 * Is this element a parent
	 * @param element
	 * @return true if the element has children, false otherwise.
	 */
	public boolean hasChildren(Object element)
	{
		if( !showChildren(element) )
		{
			return false;
		}
		// The child array is built in full just to test whether it is empty.
		if( getNonVirtualChildren((IDesignItem)element).length > 0 )
		{
			return true;
		}

		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/**
	 * Does nothing.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/**
	 * Provides the objects to be shown as children of the given parent.
	 * @param parent The parent element we are looking for the children of.
	 * @return The children of the parent.
	 */
	protected Object[] getNonVirtualChildren(IDesignItem parent)
	{
		// The base version returns the parent's full child list, virtual items included.
		// Subclasses override it to change what is shown.
		return parent.getChildren().toArray();
	}
	
	/**
	 * Implement to return true on any nodes that should be represented as a 
	 * container in the tree. 
	 * @param element the element that the viewer has as input that may have
	 * children.
	 * @return true if the element is to be displayed as a container.
	 */
	protected abstract boolean showChildren(Object element);

}
