package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IStyleDefinition;

/**
 * Stand-in for the code model's style attribute of an MXML tag: one per [Style] metadata of the class.
 */
public interface ITagStyleAttribute extends ITagAttribute
{
	/** The style's definition. */
	IStyleDefinition getStyleTag();
}
