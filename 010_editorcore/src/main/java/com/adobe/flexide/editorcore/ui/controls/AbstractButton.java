/*
 * Holds a button's id and its click listeners; a subclass calls fireClicked or fireDoubleClicked,
 * which notify each listener registered at that moment, in the order added.
 */
package com.adobe.flexide.editorcore.ui.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A button of a ButtonBar: it has an id and tells its click listeners when it is clicked.
 */
public abstract class AbstractButton extends Composite
{
	private final String fId;
	private final List<IClickListener> fListeners = new ArrayList<IClickListener>();

	protected AbstractButton(Composite parent, String id)
	{
		super(parent, SWT.NONE);
		fId = id;
	}

	public String getId()
	{
		return fId;
	}

	public void addClickListener(IClickListener listener)
	{
		fListeners.add(listener);
	}

	public void removeClickListener(IClickListener listener)
	{
		fListeners.remove(listener);
	}

	protected void fireClicked()
	{
		// Iterating over a copy lets a listener add or remove listeners during its callback
		// without a ConcurrentModificationException; such changes take effect from the next click.
		for (IClickListener listener : new ArrayList<IClickListener>(fListeners))
		{
			listener.clicked(this);
		}
	}

	protected void fireDoubleClicked()
	{
		for (IClickListener listener : new ArrayList<IClickListener>(fListeners))
		{
			listener.doubleClicked(this);
		}
	}
}
