package flash.tools.debugger;

import java.io.File;

/**
 * Stand-in for the debugger library: the web browser a player plug-in runs in.
 */
public class Browser
{
	private final File fPath;

	public Browser(File path)
	{
		fPath = path;
	}

	/** The browser's executable; null when unknown. */
	public File getPath()
	{
		return fPath;
	}
}
