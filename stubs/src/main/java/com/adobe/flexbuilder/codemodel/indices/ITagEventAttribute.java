package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IEventDefinition;

/**
 * Stand-in for the code model's event attribute of an MXML tag: one per [Event] metadata of the class.
 */
public interface ITagEventAttribute extends ITagAttribute
{
	/** The event's definition. */
	IEventDefinition getEventTag();
}
