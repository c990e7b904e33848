package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's project model: a Flex project tied to an application server. The
 * stand-in's projects are plain ActionScript projects, so none is of this kind.
 */
public abstract class FlexProject implements IActionScriptProject
{
	/** The Flex settings of the project (its server among them). */
	public abstract IFlexProjectSettings getFlexProjectSettings();
}
