package com.adobe.flexbuilder.project;

/**
 * Stand-in for the IDE's project model: the kind of application server a Flex project is tied to.
 * The plug-ins hand it on (FlexSDKChooserControl.setServer) and compare it with the known kinds.
 */
public class FlexServerType
{
	/** An ASP.NET server. */
	public static final FlexServerType ASP_SERVER = new FlexServerType();
}
