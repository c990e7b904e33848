package com.adobe.flexbuilder.project.playertrust;

/**
 * Stand-in for the IDE's project model: a change to the Flash Player trust file, naming the
 * directory added to it or removed from it.
 */
public interface IPlayerTrustEvent
{
	/** The trusted directory, as an OS path. */
	String getPath();
}
