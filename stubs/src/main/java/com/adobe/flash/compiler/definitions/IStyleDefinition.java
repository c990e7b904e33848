package com.adobe.flash.compiler.definitions;

import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;

/**
 * Stand-in for the ActionScript compiler's definition of a [Style(name="...", type="...")] tag. It is
 * also the older code model's IStyleTag.
 */
public interface IStyleDefinition extends IMetadataDefinition, IStyleTag
{
	/** The format attribute (such as Color or Length); null if none. */
	String getFormat();

	/** The themes the style applies to (the theme attribute, split at commas and spaces). */
	String[] getThemes();
}
