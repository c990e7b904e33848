package com.adobe.flash.compiler.definitions.metadata;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the ActionScript compiler's metadata tag, such as [Deprecated(replacement="x")] or
 * [Event(name="change", type="flash.events.Event")], on a definition.
 */
public interface IMetaTag
{
	/** The tag's name, such as Event. */
	String getTagName();

	/** The value of the named attribute; "" when the tag does not have it. */
	String getAttributeValue(String key);

	/** The attributes in source order, keyless ones (a bare value) included; empty when none. */
	IMetaTagAttribute[] getAllAttributes();

	/** The value of the first keyless attribute, as in [Deprecated("text")]; null if none. */
	String getValue();

	/** The definition the tag decorates; null if none. */
	IDefinition getDecoratedDefinition();

	/** The offset of the tag's "["; -1 if it has no source. */
	int getStart();

	/** The offset just after the tag's "]"; -1 if it has no source. */
	int getEnd();
}
