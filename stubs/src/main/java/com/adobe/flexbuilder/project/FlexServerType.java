package com.adobe.flexbuilder.project;

/**
 * Stand-in for the IDE's project model: the kind of application server a Flex project is tied to.
 * The plug-ins only hand it on (FlexSDKChooserControl.setServer), so it has no members.
 */
public class FlexServerType
{
}
