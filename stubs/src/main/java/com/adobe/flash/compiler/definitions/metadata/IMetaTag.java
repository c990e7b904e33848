package com.adobe.flash.compiler.definitions.metadata;

/**
 * Stand-in for the ActionScript compiler's metadata tag, such as [Deprecated(replacement="x")]: only the
 * member the plug-ins call.
 */
public interface IMetaTag
{
	/** The value of the named attribute; "" when the tag does not have it. */
	String getAttributeValue(String key);
}
