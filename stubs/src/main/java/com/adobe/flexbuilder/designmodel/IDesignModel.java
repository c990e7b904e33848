package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model: the design view's model of a document, a tree of design items. Only the
 * members the plug-ins call.
 */
public interface IDesignModel
{
	/** The text the model was built from. */
	ITextProvider getTextProvider();

	/** Adds a listener told of each change of the model. */
	void addModelListener(IDesignModelListener listener);

	void removeModelListener(IDesignModelListener listener);
}
