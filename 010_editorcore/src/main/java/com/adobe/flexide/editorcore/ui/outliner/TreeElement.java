package com.adobe.flexide.editorcore.ui.outliner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * An element of an outline: its text and icon, the range of the code it stands for, and its place in
 * the tree.
 */
public class TreeElement
{
	public String text;

	public int offset;

	public int length;

	/**
	 * The icon shown beside the text, or null for none.
	 */
	public Image image;

	public TreeElement parent;

	public List<TreeElement> children = new ArrayList<TreeElement>();

	/**
	 * Makes this element the last child of the parent.
	 */
	public void addParent(TreeElement parent)
	{
		this.parent = parent;
		parent.children.add(this);
	}

	/**
	 * @return true if the element has at least one child.
	 */
	public boolean hasChildren()
	{
		return children != null && !children.isEmpty();
	}
}
