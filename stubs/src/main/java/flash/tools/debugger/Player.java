package flash.tools.debugger;

import java.io.File;

/**
 * Stand-in for the debugger library: the player a URL is opened in.
 */
public class Player
{
	/** The standalone (projector) player, opening a SWF. */
	public static final int STANDALONE = 1;

	/** The player plug-in of a web browser, opening a web page. */
	public static final int PLUGIN = 2;

	/** The ActiveX player of Internet Explorer. */
	public static final int ACTIVEX = 3;

	/** The AIR debug launcher (adl), opening an application descriptor. */
	public static final int AIR = 4;

	private final int fType;

	private final File fPath;

	private final Browser fBrowser;

	public Player(int type, File path, Browser browser)
	{
		fType = type;
		fPath = path;
		fBrowser = browser;
	}

	/** STANDALONE, PLUGIN, ACTIVEX or AIR. */
	public int getType()
	{
		return fType;
	}

	/** The executable that is started: the player, the browser or adl. */
	public File getPath()
	{
		return fPath;
	}

	/** For a plug-in, the browser it runs in; otherwise null. */
	public Browser getBrowser()
	{
		return fBrowser;
	}
}
