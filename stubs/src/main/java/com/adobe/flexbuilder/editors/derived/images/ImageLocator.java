package com.adobe.flexbuilder.editors.derived.images;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the editors' image locator: where the image of a key is, as the parts of its URL
 * (protocol, host and path), which the image database loads it from.
 */
public class ImageLocator
{
	private final String fKey;
	private final String fProtocol;
	private final String fHost;
	private final String fPath;

	public ImageLocator(String key, String protocol, String host, String path)
	{
		fKey = key;
		fProtocol = protocol;
		fHost = host;
		fPath = path;
	}

	/** The URL of the image. */
	public URL getURL() throws MalformedURLException
	{
		return new URL(fProtocol, fHost, fPath);
	}

	/** The key and its URL, such as "mxmlTag: bundleentry://12.fwk/icons/mxml/mxml_tag.gif". */
	@Override
	public String toString()
	{
		return fKey + ": " + fProtocol + "://" + fHost + fPath; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
