package com.adobe.flexide.as.core.document;

/**
 * Told when a model is closed.
 */
public interface IASModelLifecyleListener
{
	/**
	 * Called by IASModel.close for each listener added to the model.
	 */
	void modelClosed(IASModel model);
}
