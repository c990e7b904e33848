/*
 * Read-only project settings that list the project's platforms and look up build-target settings
 * by platform ID and build target name.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloActionScriptProjectSettings;

public interface IMultiPlatformActionScriptProjectSettings extends IApolloActionScriptProjectSettings {
	IPlatform[] getPlatforms();

	IMultiPlatformBuildTargetSettings getPlatformBuildTargetSettings(String platformId, String buildTargetName);
}
