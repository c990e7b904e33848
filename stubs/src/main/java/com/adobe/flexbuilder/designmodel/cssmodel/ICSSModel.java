package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.IDesignModel;

/**
 * Stand-in for the design model's CSS model: the model of a style sheet, a root whose children are
 * the rule sets, whose children are their properties (IStyleProperty). Listeners hear of the rule sets
 * added and deleted as the text changes.
 */
public interface ICSSModel extends IDesignModel
{
	/** The style sheet's item. */
	ICSSRoot getRootItem();
}
