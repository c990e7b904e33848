package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.IDesignItem;

/**
 * Stand-in for the design model's CSS item: a node of a CSS model (its root, a rule set, a property).
 */
public interface ICSSItem extends IDesignItem
{
}
