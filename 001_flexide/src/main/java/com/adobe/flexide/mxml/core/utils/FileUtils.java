package com.adobe.flexide.mxml.core.utils;

import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * File helpers: temporary folders for work files (packaging).
 */
public class FileUtils
{
	/**
	 * Creates a new, empty folder in the system's temporary folder.
	 * 
	 * @param prefix - the start of the folder's name
	 * @return the path of the folder; null if it could not be created
	 */
	public static IPath createTempFolder(String prefix)
	{
		try
		{
			File folder = Files.createTempDirectory(prefix).toFile();
			return new Path(folder.getAbsolutePath());
		}
		catch (IOException e)
		{
			MXMLCorePlugin.log("Could not create a temporary folder", e); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * Deletes a folder made by createTempFolder with all it holds. Nothing happens for null or a
	 * folder that is gone.
	 * 
	 * @param folder - the path of the folder
	 */
	public static void cleanupTempFolder(IPath folder)
	{
		if (folder != null)
			delete(folder.toFile());
	}
	
	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				// links are removed, not followed
				if (Files.isSymbolicLink(child.toPath()))
					child.delete();
				else
					delete(child);
			}
		}
		file.delete();
	}
}
