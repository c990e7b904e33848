package com.adobe.flexbuilder.project.air.internal.xml;

/**
 * Stand-in for the IDE's model of an AIR application descriptor: the content of the initial window,
 * the SWF (or HTML) file the application starts.
 */
public class RootContent
{
	private final String fFileName;

	RootContent(String fileName)
	{
		fFileName = fileName;
	}

	/** The file name, relative to the descriptor's folder (e.g. "App.swf"); null when empty. */
	public String getFileName()
	{
		return fFileName;
	}
}
