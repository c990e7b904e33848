package com.adobe.flexbuilder.codemodel.indices;

/**
 * Stand-in for the code model's event index of a project (IProject.getIndex("eventAttributes")): the
 * events the [Event] metadata of the project's and its SDK's classes declare.
 */
public interface IEventAttributeIndex
{
	/** Whether some class declares an event of that name. */
	boolean hasEventName(String eventName);
}
