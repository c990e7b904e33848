package com.adobe.flexide.project.multiplatform;

/**
 * An ActionScript mobile project: its settings carry a build target per platform.
 */
public interface IMultiPlatformActionScriptProject extends IMultiPlatformBasedProject
{
	/**
	 * Returns the project's settings (not a copy: do not change them).
	 */
	IMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettings();

	/**
	 * Returns a copy of the project's settings that may be changed and then set on the project.
	 */
	IMutableMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettingsClone();
}
