package com.adobe.flexbuilder.project;

import org.osgi.framework.Version;

/**
 * Stand-in for the IDE's project model: the Flex SDK version constants the plug-ins compare SDK
 * versions against.
 * Each constant is the SDK version its name gives.
 */
public class FlexProjectConstants
{
	/** Flex 3.0.0. */
	public static final Version FLEX_VERSION_3 = new Version(3, 0, 0);

	/** Flex 4.0.0. */
	public static final Version FLEX_VERSION_4 = new Version(4, 0, 0);

	/** Flex 4.5.0. */
	public static final Version FLEX_VERSION_450 = new Version(4, 5, 0);

	/** AIR (Flash) SDK 3.4.0: installing on an iOS device and debugging over USB start there. */
	public static final Version FLASHSDK_VERSION_34 = new Version(3, 4, 0);
}
