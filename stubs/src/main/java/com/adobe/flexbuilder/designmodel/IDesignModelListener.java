package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's listener: told before and after each change of a design model it is
 * added to (IDesignModel.addModelListener).
 */
public interface IDesignModelListener
{
	/** Called before the model changes. */
	void modelAboutToBeChanged(DesignModelEvent event);

	/** Called after the model changed; the event tells what happened to which items. */
	void modelChanged(DesignModelEvent event);
}
