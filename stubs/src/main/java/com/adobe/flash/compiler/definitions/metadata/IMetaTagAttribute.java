package com.adobe.flash.compiler.definitions.metadata;

/**
 * Stand-in for the ActionScript compiler's metadata attribute: key="value", or a bare value, inside a
 * metadata tag.
 */
public interface IMetaTagAttribute
{
	/** The key; null for a bare value. */
	String getKey();

	/** The value, without its quotes. */
	String getValue();
}
