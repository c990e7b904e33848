package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model: the design view's model of a document. Only the member the plug-ins
 * call.
 */
public interface IDesignModel
{
	/** The text the model was built from. */
	ITextProvider getTextProvider();
}
