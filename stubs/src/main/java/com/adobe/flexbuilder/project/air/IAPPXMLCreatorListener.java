package com.adobe.flexbuilder.project.air;

/**
 * Stand-in for the IDE's project model: told when an AppXMLCreator has written its descriptor.
 */
public interface IAPPXMLCreatorListener
{
	void appXMLWritten(AppXMLCreator creator);
}
