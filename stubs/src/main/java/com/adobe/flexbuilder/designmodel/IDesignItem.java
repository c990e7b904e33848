package com.adobe.flexbuilder.designmodel;

import com.adobe.flash.compiler.common.XMLName;

import java.util.List;

/**
 * Stand-in for the design model's item: a node of the design view's model of a document (a component,
 * a style rule, a style property...). Only the members the plug-ins call.
 */
public interface IDesignItem
{
	/** Whether the item is well formed; an invalid item is shown as such. */
	boolean isValid();

	/** Whether the item is virtual: kept in the model but not shown as a node of its own. */
	boolean isVirtual();

	/** The item this one is a child of; null for a root. */
	IDesignItem getParentItem();

	/** The item's children, virtual ones included. */
	List<IDesignItem> getChildren();

	/** The offset in the model's text where the item's source starts. */
	int getOffset();

	/** The length of the item's source in the model's text. */
	int getLength();

	/** The model the item belongs to. */
	IDesignModel getDesignModel();

	/** The item's name: a tag's, a style rule's selector, a style property's name (with no namespace). */
	XMLName getName();
}
