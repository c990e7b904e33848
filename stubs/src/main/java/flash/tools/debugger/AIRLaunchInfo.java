package flash.tools.debugger;

import java.io.File;

/**
 * Stand-in for the debugger library: what an AIR launch (adl) is started with. The launch URL is
 * the application descriptor's; null fields are left out of the command.
 */
public class AIRLaunchInfo
{
	/** adl. */
	public File airDebugLauncher;

	/** The AIR runtime folder (-runtime). */
	public File airRuntimeDir;

	public File airSecurityPolicy;

	/** The application's root folder (after the descriptor). */
	public File applicationContentRootDir;

	/** The application's arguments (after "--"); when null, applicationArguments split at spaces. */
	public String[] applicationArgumentsArray;

	public String applicationArguments;

	/** -pubid */
	public String airPublisherID;

	/** -profile, e.g. "desktop", "extendedDesktop", "mobileDevice". */
	public String profile;

	/** -screensize, e.g. "480x762:480x800" or "iPhone". */
	public String screenSize;

	/** -XscreenDPI; left out when not positive. */
	public int dpi = -1;

	/** -XversionPlatform */
	public String versionPlatform;

	/** -extdir: the folder of the extracted native extensions. */
	public String extDir;

	public String deviceExtDir;
}
