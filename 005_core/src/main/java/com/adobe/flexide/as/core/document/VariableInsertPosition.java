package com.adobe.flexide.as.core.document;

/**
 * Where a variable goes relative to the target node it is inserted for.
 */
public enum VariableInsertPosition
{
	/** Before the target. */
	BEFORE_TARGET,
	/** After the target. */
	AFTER_TARGET,
	/** Where the locator finds best. */
	DEFAULT,
	/** First inside the target. */
	FIRST_ELEMENT_IN_TARGET,
	/** Last inside the target. */
	LAST_ELEMENT_IN_TARGET
}
