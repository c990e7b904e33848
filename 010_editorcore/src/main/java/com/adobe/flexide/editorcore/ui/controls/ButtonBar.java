/*
 * Builds a row of icon and toggle buttons keyed by id, kept in insertion order and positioned by
 * hand instead of by a layout manager. The bar listens to every button it adds and forwards clicks
 * and double clicks to its own listeners. With the RADIO style bit, a nested manager also listens
 * to each toggle button, raises all others when one goes down, and remembers the previous
 * selection so reset can restore it. Callers add buttons first, then call create to place them and
 * set the tab order; disposing the bar disposes every button.
 */
package com.adobe.flexide.editorcore.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ButtonBar extends Composite implements IClickListener 
{
	public ButtonBar(Composite aComposite, int style)
	{
		// The style bits are read only by this constructor; the composite itself is always created
		// with SWT.NONE.
		super(aComposite, SWT.NONE);
		// A null layout keeps the bounds set by create from being replaced by a layout pass.
		super.setLayout(null);
		fListeners = new ArrayList<IClickListener>();
		fButtons = new LinkedHashMap<String, IconButton>();
		
		// RADIO: only one toggle button may be down at a time
		if((style & SWT.RADIO) != 0)
		{
			fManager = new ToggleButtonManager();
		}
		// PUSH: clicking a pressed toggle button releases it again
		if((style & SWT.PUSH) != 0)
		{
			fToggleResets = true;
		}
		
		addDisposeListener(new DisposeListener() 
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Buttons are removed first so each toggle is detached from the manager before the
                // manager drops its list.
                removeAll();
                if (fManager != null)
                {
                	fManager.dispose();
                	fManager = null;
                }
            }
        });
	}
	
	public void reset()
	{
		if (fManager != null)
		{
			fManager.reset();
		}
	}
	
	public Map<String, IconButton> getIconButtons()
	{
		return fButtons;
	}
	
	public void create()
	{
		create(0);
	}
	
	/**
	 * Lays buttons left to right at their preferred sizes, all at y = 0; for widths 16 and 20 with
	 * spacing 4 the buttons start at x = 0 and x = 20. Buttons added after this call are not
	 * placed until create runs again.
	 */
	public void create(int hSpacing)
	{
		Iterator<IconButton> iterator = fButtons.values().iterator();
		Control[] tabGroup = new Control[fButtons.size()];
		int counter = 0;
		int x = 0;
		
		while (iterator.hasNext())
		{
			IconButton current = (IconButton)iterator.next();
			Point btnSize = current.computeSize(-1, -1);
			current.setBounds(x, 0, btnSize.x, btnSize.y);
			// The tab order follows insertion order and uses each button's label control, not the
			// button itself.
			tabGroup[counter] = current.fLabel;
			x += btnSize.x + hSpacing;
			counter++;
		}
		
		setTabList(tabGroup);
	}
	
	public void setLayoutData(Object data)
	{
		super.setLayoutData(data);
	}
	
	public ToggleButton addToggleButton(String id, Image upImage, Image downImage, String toolTip)
	{
		ToggleButton item = new ToggleButton(this, id, upImage, downImage, toolTip);
		if(fManager != null)
		{
			fManager.startListeningTo(item);		
		}
		item.addClickListener(this);
		item.setCanClickReset(fToggleResets);
		// Reusing an id replaces the map entry but keeps the id's original position in the
		// iteration order.
		fButtons.put(id, item);
		return item;
	}
	
	public ToggleButton addToggleButton(String id, Image upImage, Image downImage, Image disabledImage, String toolTip)
	{
		ToggleButton item = new ToggleButton(this, id, upImage, downImage, disabledImage, toolTip);
		if(fManager != null)
		{
			fManager.startListeningTo(item);		
		}
		item.addClickListener(this);
		item.setCanClickReset(fToggleResets);
		fButtons.put(id, item);
		return item;
	}
	
	public IconButton addIconButton(String id, Image enabled, Image disabled, String toolTip)
	{
		IconButton button = new IconButton(this, id, enabled, disabled, toolTip);
		button.addClickListener(this);
		fButtons.put(id, button);

		return button;
	}
	
	public Set<String> getButtons()
	{
		return fButtons.keySet();
	}
	
	/**
	 * Unknown ids are ignored.
	 */
	public void setButtonEnabled(String id, boolean enabled)
	{
		if (fButtons.containsKey(id))
		{
			fButtons.get(id).setEnabled(enabled);
		}
	}
	
	public boolean getButtonEnabled(String id)
	{
		if (fButtons.containsKey(id))
		{
			return fButtons.get(id).getEnabled();	
		}
		
		// An unknown id reads as disabled.
		return false;
	}
	
	public void setButtonSelected(String id, boolean selected)
	{
		if (fButtons.containsKey(id))
		{
			Object object = fButtons.get(id);
			if (object instanceof ToggleButton)
			{
				ToggleButton button = (ToggleButton)object;
				// State 1 means down and 0 means up. The manager is told directly so the other
				// toggles are raised and the selection history follows this change; passing false
				// records the button as the previous selection.
				button.setState(selected ? 1 : 0);
				if (fManager != null)
				{
					fManager.clicked(button);
				}
			}
		}
	}
	
	public boolean getButtonSelected(String id)
	{
		Object object = fButtons.get(id);
		
		if (object instanceof ToggleButton)
		{
			if (((ToggleButton)object).getState() == 1)
			{
				return true;				
			}
			
			return false;
		}
		
		// Unknown ids and plain icon buttons always read as not selected.
		return false;
	}
	
	public void setBarEnabled(boolean enabled)
	{
		Iterator<IconButton> iterator = fButtons.values().iterator();
		
		while (iterator.hasNext())
		{
			AbstractButton current = iterator.next();
			current.setEnabled(enabled);
		}
	}
	
	public void addClickListener(IClickListener listener)
	{
		fListeners.add(listener);
	}
	
	public void removeClickListener(IClickListener listener)
	{
		fListeners.remove(listener);
	}

	/**
	 * Called by each button; listeners are notified in the order they were added.
	 */
	public void clicked(AbstractButton button)
	{
		Iterator<IClickListener> iterator = fListeners.iterator();
		
		while (iterator.hasNext())
		{
			IClickListener current = (IClickListener)iterator.next();
			current.clicked(button);
		}
	}
	
	public void removeAll()
	{
		// The map is cleared only after the loop, so it is never changed while its key set is
		// being iterated.
		Iterator<String> iterator = fButtons.keySet().iterator();
		
		while (iterator.hasNext())
		{
			IconButton btn = fButtons.get(iterator.next());
			if (fManager != null && btn instanceof ToggleButton)
			{
				fManager.stopListeningTo((ToggleButton)btn);
			}
			btn.dispose();
		}
		fButtons.clear();
	}
	
	public void setButtonToolTip(String id, String value)
	{
		if (fButtons.containsKey(id))
		{
			Object object = fButtons.get(id);
			if (object instanceof IconButton)
			{
				((IconButton)object).setToolTip(value);
			}
		}
	}
	
	@Override
	public void doubleClicked(AbstractButton button) 
	{
    	Iterator<IClickListener> iterator = fListeners.iterator();
		
		while (iterator.hasNext())
		{
			IClickListener current = (IClickListener)iterator.next();
			current.doubleClicked(button);
		}		
	}
	
	/**
	 * Gives a group of toggle buttons radio behaviour and tracks the current and previous
	 * selection for reset.
	 */
	private static class ToggleButtonManager implements IClickListener
	{
		public ToggleButtonManager()
		{
			fButtons = new ArrayList<ToggleButton>(5);
		}
		
		public void startListeningTo(ToggleButton item)
		{
			item.addClickListener(this);
			fButtons.add(item);
		}
		
		public void stopListeningTo(ToggleButton item)
		{
			item.removeClickListener(this);
			fButtons.remove(item);
			// Dropping these references keeps reset from restoring a button that has been removed.
			if (fPreviousSelection == item)
			{
				fPreviousSelection = null;
			}
			if (fCurrentSelection == item)
			{
				fCurrentSelection = null;
			}
		}

		public void clicked(AbstractButton button) 
		{
			if (button instanceof ToggleButton)
			{
				ToggleButton t = (ToggleButton)button;
				
				// On a press, the old current selection becomes the previous one: pressing A and
				// then B leaves previous A and current B.
				if (t.getState() == 1)
				{
					fPreviousSelection = fCurrentSelection;
					fCurrentSelection = t;
					
					Iterator<ToggleButton> iterator = fButtons.iterator();
		    		
		        	while (iterator.hasNext())
		        	{
		            	ToggleButton item = (ToggleButton)iterator.next();
		            	// Buttons are matched by id, so any button sharing the pressed button's id
		            	// stays down.
		            	if (!item.getId().equals(button.getId()))
		            	{
		            		item.setState(0);
		            	}
		        	}
				}
				else
				{
					// Releasing a button records it as previous with nothing current, so reset
					// presses it again.
					fPreviousSelection = t;
					fCurrentSelection = null;
				}
			}
		}
		
		public void dispose()
		{
			fPreviousSelection = null;
			fCurrentSelection = null;
        	if (fButtons != null)
        	{
        		fButtons.clear();
        		fButtons = null;
        	}
		}
		
		/**
		 * Undoes the last selection change: with previous A and current B, B goes up, A goes down
		 * and A becomes current. The previous selection is kept, so a second reset leaves A down.
		 */
		public void reset()
		{
			if (fCurrentSelection != null)
			{
				fCurrentSelection.setState(0);
				fCurrentSelection = null;
			}
			if (fPreviousSelection != null)
			{
				fPreviousSelection.setState(1);
				fCurrentSelection = fPreviousSelection;
			}
		}

		@Override
		public void doubleClicked(AbstractButton button) 
		{
			
		}
		
		private ToggleButton fPreviousSelection;
		private ToggleButton fCurrentSelection;
		private ArrayList<ToggleButton> fButtons;
	}
	
	private boolean fToggleResets = false;
	private ArrayList<IClickListener> fListeners;
	private ToggleButtonManager fManager;
	private LinkedHashMap<String, IconButton> fButtons;
}
