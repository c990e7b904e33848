package com.adobe.flexide.css.core.ui.outliner;

import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemContentProvider;

/**
 * Provides the tree structure for a CSS item from the model for
 * the outliner. 
 * 
 *
 */
public class CSSContentProvider extends DesignItemContentProvider
{
	/**
	 * Returns true if this is part of the Flex structure, false if otherwise
	 * (i.e MXML, Skin Autorability model) where CSS parts with an empty structural
	 * tree should not be displayed
	 */
	protected boolean showChildren(Object child)
	{
		// Children are shown only for ICSSItem nodes; any other object gets false.
		return child instanceof ICSSItem;
	}

	/** (non-Javadoc)
	 * Returns the elements from the model
	 * 
	 * @param The root CSS file model
	 * @return an array containing the children of the root element
	 */
	public Object[] getElements(Object inputElement)
	{
		// Any input that is not an ICSSModel gives an empty tree. This includes null and the bare
		// Object that CSSOutliner.getInput returns on failure.
		return inputElement instanceof ICSSModel ? ((ICSSModel) inputElement).getRootItem()
			.getChildren().toArray() : new Object[0];
	}
}
