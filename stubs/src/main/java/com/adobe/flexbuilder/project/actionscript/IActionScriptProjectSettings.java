package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's project model: the read-only settings of an ActionScript project.
 * Answers the project's name, location, SDK and compiler choices.
 */
public interface IActionScriptProjectSettings
{
	/** The name of the project. */
	String getProjectName();

	/** The project's folder in the file system. */
	IPath getProjectLocation();

	/** The name of the SDK the project uses; the empty string means the workspace default SDK. */
	String getFlexSDKName();

	/** Whether the SDK configuration (e.g. the AIR configuration) may be changed for the project. */
	boolean canChangeSDKConfig();

	/** Whether the project is compiled with the AIR configuration. */
	boolean useAIRConfig();

	/** Whether the project is compiled in Flex 3 compatibility mode. */
	boolean isFlex3CompatibilityMode();

	/** Whether the legacy compiler is switched off for the project. */
	boolean isLegacyCompilerDisabled();

	/** The project's SDK; null if there is none. */
	IFlexSDK getFlexSDK();

	/** The theme set for the project; null when none is set (the SDK's default applies). */
	IFlexTheme getFlexTheme();

	/**
	 * The project's ActionScript workers. The stand-in's projects declare none (no caller sets any).
	 */
	default com.adobe.flexbuilder.project.IActionScriptWorker[] getWorkers()
	{
		return new com.adobe.flexbuilder.project.IActionScriptWorker[0];
	}

	/**
	 * Whether advanced telemetry (the sampler) is enabled for the project. The stand-in's projects
	 * never enable it (no caller sets it).
	 */
	default boolean isAdvancedTeletemetryEnabled()
	{
		return false;
	}

	/** The settings of the named build target of the platform; null when there is none. */
	com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings getBuildTargetSettings(String platformId, String buildTargetName);
}
