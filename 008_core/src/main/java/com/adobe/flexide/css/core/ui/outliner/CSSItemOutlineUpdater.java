package com.adobe.flexide.css.core.ui.outliner;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemOutlineUpdater;

/**
 * Specialised refresh rules for the outline view for .CSS files in stand-alone mode.
 * CSS Item Outline Updater, subclass of DesignItemOutlineUpdater, provides specialisation to
 * handle updating of outliner view for .CSS files.
 * 
 *
 */
class CSSItemOutlineUpdater extends DesignItemOutlineUpdater 
{
	/**
	 * Set auto collapse in the outliner</p>
	 * 
	 * @param outliner The class hierarchy as an object of type AbstractFlexOutliner
	 */
    public CSSItemOutlineUpdater(AbstractFlexOutliner outliner)
    {
        super(outliner);
        // The outline starts out collapsed.
        super.setIsCollapsed(true);
    }
    
    /** (non-Javadoc)
     * Specialised method providing CSS specific rules for refresh of the tree in the outline view
     * 
     * @param inEvent Event containing information about the event on the model
     * @param inChangedItem A changed model item as an object of type IDesignItem
     * 
     * @return true, if the model item can be added in the tree, false otherwise
     */
    protected boolean refreshTreeHook(DesignModelEvent.ItemEvent inEvent, final IDesignItem inChangedItem)
	{
		// A change in validity always triggers a refresh.
		if (inEvent.type == DesignModelEvent.Type.VALID || inEvent.type == DesignModelEvent.Type.INVALID)
		{
			return true;
		}
		else if (inEvent.type == DesignModelEvent.Type.ADD || inEvent.type == DesignModelEvent.Type.DELETE )
		{
			// Additions and deletions refresh the tree only for top-level items, whose parent is
			// the CSS root. Changes to nested items are ignored.
			return inChangedItem.getParentItem() instanceof ICSSRoot;
		}
		else
		{
			// Every other event type leaves the tree as it is.
			return false;
		}
	}
}
