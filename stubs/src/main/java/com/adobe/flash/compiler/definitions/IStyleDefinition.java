package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's definition of a [Style(name="...", type="...")] tag.
 */
public interface IStyleDefinition extends IMetadataDefinition
{
	/** The format attribute (such as Color or Length); null if none. */
	String getFormat();

	/** The themes the style applies to (the theme attribute, split at commas and spaces). */
	String[] getThemes();
}
