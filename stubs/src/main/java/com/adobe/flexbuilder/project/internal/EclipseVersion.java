package com.adobe.flexbuilder.project.internal;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Stand-in for the IDE's check of the running Eclipse version, read from the runtime bundle.
 */
public class EclipseVersion
{
	/** Whether the platform is Eclipse 3.6 or later (runtime bundle 3.6 or later). */
	public static boolean isEclipse36orLater()
	{
		Version version = Platform.getBundle("org.eclipse.core.runtime").getVersion(); //$NON-NLS-1$
		return version.compareTo(new Version(3, 6, 0)) >= 0;
	}
}
