package com.adobe.flexbuilder.project.air;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

/**
 * Stand-in for the IDE's project model: finds the application descriptor a launch URL names, and
 * reads and writes back descriptors being changed.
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

	/** A creator over the descriptor appXml read into its model; null when it cannot be read. */
	public static AppXMLCreator getAppXMLCreator(IAIRBasedProject project, IFlexSDK sdk, IFile appXml,
			IAPPXMLCreatorListener listener)
	{
		if (appXml == null || !appXml.exists() || appXml.getLocation() == null)
			return null;
		try
		{
			return new AppXMLCreator(appXml, new ApplicationXMLModel(appXml.getLocation().toFile().toURI().toURL()),
					listener);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Writes the creator's model back to its file; false when it could not be written. */
	public static boolean writeToFile(AppXMLCreator creator)
	{
		if (creator == null || creator.getModel() == null)
			return false;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			creator.getModel().write(out);
			creator.getFile().setContents(new ByteArrayInputStream(out.toByteArray()), true, true, null);
			if (creator.getListener() != null)
				creator.getListener().appXMLWritten(creator);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
