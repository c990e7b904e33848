package com.adobe.flexbuilder.project.playertrust;

/**
 * Stand-in for the IDE's project model: told when a directory is added to or removed from the Flash
 * Player trust file.
 */
public interface IPlayerTrustListener
{
	void playerTrustAdded(IPlayerTrustEvent event);

	void playerTrustRemoved(IPlayerTrustEvent event);
}
