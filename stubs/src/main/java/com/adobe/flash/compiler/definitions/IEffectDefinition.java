package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's definition of an [Effect(name="...", event="...")] tag.
 */
public interface IEffectDefinition extends IMetadataDefinition
{
	/** The name of the event that triggers the effect; null if none. */
	String getEvent();

	/** The [Event] definition of that name on the same class or its base classes; null if none. */
	IEventDefinition resolveEvent(ICompilerProject project);
}
