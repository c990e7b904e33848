package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IEffectDefinition;

/**
 * Stand-in for the code model's effect attribute of an MXML tag: one per [Effect] metadata of the class.
 */
public interface ITagEffectAttribute extends ITagAttribute
{
	/** The effect's definition. */
	IEffectDefinition getEffectTag();
}
