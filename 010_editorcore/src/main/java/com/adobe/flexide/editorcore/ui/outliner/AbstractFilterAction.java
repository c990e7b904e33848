package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.jface.action.Action;

/**
 * Action of an outline page that hides some of the tree's elements. The page adds it to its menu and
 * tool bar and disposes of it with itself.
 */
public abstract class AbstractFilterAction extends Action
{
	/**
	 * Releases what the action holds; called when its outline page is disposed.
	 */
	public abstract void dispose();
}
