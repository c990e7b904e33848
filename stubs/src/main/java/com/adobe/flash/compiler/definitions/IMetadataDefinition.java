package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's definition made from a metadata tag ([Event], [Style],
 * [Effect]) on a class.
 */
public interface IMetadataDefinition extends IDocumentableDefinition
{
	/** The tag's deprecatedSince attribute; null if it has none. */
	String getDeprecatedSince();

	/** The tag's deprecatedReplacement attribute; null if it has none. */
	String getDeprecatedReplacement();

	/** The definition the tag is on (the class). */
	IDefinition getDecoratedDefinition();
}
