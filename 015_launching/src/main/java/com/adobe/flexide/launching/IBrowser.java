package com.adobe.flexide.launching;

import java.io.File;

/**
 * A browser contributed through the extension point com.adobe.flexide.launching.browsers
 * (attribute "class"). The first one that answers a browser executable is used to open web
 * launches.
 */
public interface IBrowser
{
	/**
	 * @return the browser executable, or null to let the next browser (or the default) answer
	 */
	public File getBrowser();

	/**
	 * @param uri the URI being opened
	 * @return the command-line parameters for opening uri, or null for the URI alone
	 */
	public String getParameters(String uri);
}
