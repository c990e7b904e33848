package com.adobe.flexide.as.core.document;

/**
 * Where a metadata tag goes relative to the tags already on a definition.
 */
public enum MetaTagInsertPosition
{
	/** Before the definition's first tag. */
	BEFORE_FIRST_TAG,
	/** After the definition's last tag, just before its comment or declaration. */
	AFTER_LAST_TAG
}
