/*
 * Read-only build target settings that add, on top of IApolloBuildTargetSettings, the targeted
 * platform, an enabled flag and whether platform libraries are included.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

public interface IMultiPlatformBuildTargetSettings extends
		IApolloBuildTargetSettings {

	public static final String ATTR_PLATFORM_ID = "platformID";
	public static final String ATTR_ENABLED = "enabled";
	public static final String ATTR_INCLUDE_PLATFORM_LIBS = "includePlatformLibs";

	IPlatform getPlatform();
	
	String getPlatformID();
	
	boolean getEnabled();

	boolean getIncludePlatformLibraries();
}
