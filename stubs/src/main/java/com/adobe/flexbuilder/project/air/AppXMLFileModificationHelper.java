package com.adobe.flexbuilder.project.air;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Stand-in for the IDE's project model: finds the application descriptor a launch URL names.
 */
public class AppXMLFileModificationHelper
{
	/**
	 * The project's file at the location of the file: URL (e.g. the bin-debug/App-app.xml a launch
	 * opens); null for another kind of URL or a file outside the project.
	 */
	public static IFile getFileForURL(IAIRBasedProject project, String url)
	{
		try
		{
			URI uri = new URI(url);
			if (!"file".equalsIgnoreCase(uri.getScheme())) //$NON-NLS-1$
				return null;
			for (IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(uri).toURI()))
			{
				if (file.getProject().equals(project.getProject()))
					return file;
			}
		}
		catch (Exception e)
		{
			// Not a URL of a file.
		}
		return null;
	}
}
