package com.adobe.flexbuilder.project.air;

/**
 * Stand-in for the IDE's project model: what is read from an AIR application descriptor.
 */
public interface IApplicationXMLModel
{
	/** The application's id (application/id); null when it has none. */
	String getAppId();

	/** The publisher id (application/publisherID); null when it has none. */
	String getPublisherId();
}
