package com.adobe.flexbuilder.util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the IDE's utilities: a location given either as a URI (e.g. "file:/p/bin/App.html",
 * "http://host/App.html") or as a file system path ("/p/bin/App.swf").
 */
public class PathOrUri
{
	private final String fText;

	public PathOrUri(String pathOrUri)
	{
		fText = pathOrUri;
	}

	/** The location as a URI: a path becomes a file: URI. */
	public URI getURI()
	{
		if (isUri(fText))
		{
			try
			{
				return new URI(fText);
			}
			catch (URISyntaxException e)
			{
				// Taken as a path below.
			}
		}
		return new File(fText).toURI();
	}

	/** The form shown to the user: a file: URI as its path, anything else as it is. */
	public static String getDisplayForm(String pathOrUri)
	{
		if (pathOrUri != null && pathOrUri.regionMatches(true, 0, "file:", 0, 5)) //$NON-NLS-1$
		{
			try
			{
				return new File(new URI(pathOrUri)).getPath();
			}
			catch (Exception e)
			{
				// Not a well-formed file URI: shown as it is.
			}
		}
		return pathOrUri;
	}

	/** A URI has a scheme of two or more letters (so "C:\x" is a path). */
	private static boolean isUri(String text)
	{
		int colon = text.indexOf(':');
		return colon > 1 && text.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*"); //$NON-NLS-1$
	}

	/** The text given, a URI or a path. */
	@Override
	public String toString()
	{
		return fText;
	}
}
