package com.adobe.flexbuilder.project.air;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;

/**
 * Stand-in for the IDE's AIR project core: reads application descriptors.
 */
public class ApolloProjectCore
{
	private ApolloProjectCore()
	{
	}

	/**
	 * The name of the application descriptor that goes with an application file or name: App.mxml (or
	 * App) gives App-app.xml.
	 */
	public static IPath getSourceApplicationXmlPath(IPath application)
	{
		String name = application.removeFileExtension().lastSegment();
		return new Path(name + "-app.xml"); //$NON-NLS-1$
	}

	/** The model of the descriptor at the location; null when it cannot be read. */
	public static IApplicationXMLModel getAppXMLModel(IPath location)
	{
		if (location == null)
			return null;
		try
		{
			return new ApplicationXMLModel(location.toFile().toURI().toURL());
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
