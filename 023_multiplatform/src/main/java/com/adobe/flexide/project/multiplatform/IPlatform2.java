/*
 * Adds native-extension platform names to the platform contract: a platform reports one name, or
 * several when it supports multiple names, and can choose a name per build type.
 */
package com.adobe.flexide.project.multiplatform;

public interface IPlatform2 extends IPlatform {
	public static final String NATIVE_EXTENSION_PLATFORM_NAME_MAC = "MacOS-x86";
	public static final String OS_MAC = "Desktop(Mac)";
	public static final String NATIVE_EXTENSION_PLATFORM_NAME_WIN = "Windows-x86";
	public static final String OS_Windows = "Desktop(Windows)";

	String getNativeExtensionPlatformName();

	boolean doesSupportMultiplePlatformNames();

	String[] getMultipleNativeExtensionPlatformNames();

	String getNativeExtensionPlatformName(String buildType);
}
