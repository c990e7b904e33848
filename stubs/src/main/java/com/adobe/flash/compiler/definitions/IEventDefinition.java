package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's definition of an [Event(name="...", type="...")] tag: its
 * base name is the event's name, its type the event class.
 */
public interface IEventDefinition extends IMetadataDefinition
{
}
