package com.adobe.flexbuilder.project.air;

import org.osgi.framework.Version;

/**
 * Stand-in for the IDE's project model: constants of AIR projects (the AIR versions features
 * depend on).
 */
public interface IApolloConstants
{
	/** AIR 3.0: from it on, an application descriptor may set the Android color depth. */
	Version AIR_VERSION_3 = new Version(3, 0, 0);
}
