package com.adobe.flexbuilder.codemodel.definitions.metadata;

/**
 * Stand-in for the older code model's [Style] metadata tag, as the CSS plug-in still uses it: the
 * compiler's style definitions (IStyleDefinition) are IStyleTags.
 */
public interface IStyleTag
{
	/** The value of the tag's attribute of that key (such as "theme"); null if the tag has none. */
	String getValue(String key);
}
