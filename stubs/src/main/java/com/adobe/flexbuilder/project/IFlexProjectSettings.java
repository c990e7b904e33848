package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: the settings of a Flex (MXML) application project.
 * It adds the project's application server to the ActionScript project settings.
 */
public interface IFlexProjectSettings extends IActionScriptProjectSettings
{
	/** The kind of application server the project is tied to; null for none. */
	FlexServerType getFlexServerType();

	/** For an ASP.NET server: whether the project is served by its own ASP.NET project (true) or by the development server. */
	boolean getAspProjectType();
}
