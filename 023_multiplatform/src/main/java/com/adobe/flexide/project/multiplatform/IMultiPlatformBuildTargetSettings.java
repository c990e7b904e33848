/*
 * Read-only settings for one platform's build target, adding platform, enabled flag,
 * platform-library inclusion, native SDK path, reduced-size packaging and an integer ANE
 * symbol-hiding option to the base build-target settings. The string constants name the attributes
 * that hold these values.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

public interface IMultiPlatformBuildTargetSettings extends IApolloBuildTargetSettings {
	String ATTR_PLATFORM_ID = "platformID"; //$NON-NLS-1$
	String ATTR_BUILD_TARGET_NAME = "buildTargetName"; //$NON-NLS-1$
	String ATTR_CURRENT_BUILD_TARGET = "isCurrentTarget"; //$NON-NLS-1$
	String ATTR_ENABLED = "enabled"; //$NON-NLS-1$
	String ATTR_INCLUDE_PLATFORM_LIBS = "includePlatformLibs"; //$NON-NLS-1$
	String ATTR_NATIVE_SDK_PATH = "nativeSDKPathString";
	String REDUCED_SIZE_PACKAGING = "reducedSizePackaging";
	String HIDE_ANE_LIB_SYMBOLS = "hideAneLibSymbols";

	IPlatform getPlatform();

	boolean getEnabled();

	boolean getIncludePlatformLibraries();

	String getNativeSDKPathString();
	
	boolean isReducedSizePackagingUsed();
	
	String getPlatformID();
	
	int getHideANELibSymbolsOption();
}
