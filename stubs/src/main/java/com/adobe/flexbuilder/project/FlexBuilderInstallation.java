package com.adobe.flexbuilder.project;

/**
 * Stand-in for the IDE's installation facts. This host is not the full IDE (it bundles no player)
 * and not a development build.
 */
public class FlexBuilderInstallation
{
	/** Whether the IDE runs as the full product, with its bundled players: never here. */
	public static boolean isFlexBuilder()
	{
		return false;
	}

	/** Whether this is a development build: never here. */
	public static boolean isDevBuild()
	{
		return false;
	}
}
