package com.adobe.flexide.as.core.document;

/**
 * Finds where generated code goes in a model, relative to a reference offset.
 */
public interface ILocationProcessor
{
	/**
	 * @param document the model to insert into
	 * @param referenceOffset the offset the insertion is made for, or -1 when it does not matter
	 * @return the location to insert at
	 */
	InsertLocation getInsertLocation(IASModel document, int referenceOffset);
}
