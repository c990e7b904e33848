package flash.tools.debugger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the debugger library: finds the programs a launch starts and starts and ends their
 * processes. The browser is the one of the system property "flexide.browser" (else the environment
 * variable FLEXIDE_BROWSER), the standalone player that of "flexide.player" (FLEXIDE_PLAYER); when
 * neither is set there is none (this system has no registry or bundled player to look in).
 */
public class DefaultDebuggerCallbacks
{
	/** The web browser; null when none is set. */
	public File getHttpExe()
	{
		return setting("flexide.browser", "FLEXIDE_BROWSER"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The arguments the browser is started with for uri (before nothing else); null for just the URI. */
	public String[] getBrowserParameters(String uri)
	{
		return null;
	}

	/** The standalone player; null when none is set. */
	public File getPlayerExe()
	{
		return setting("flexide.player", "FLEXIDE_PLAYER"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Process launchDebugTarget(String[] cmd) throws IOException
	{
		return Runtime.getRuntime().exec(cmd);
	}

	public Process launchDebugTarget(String[] cmd, ILauncher launcher) throws IOException
	{
		return launcher.launch(cmd);
	}

	/** Ends the process (forcibly when it has not ended after 5 seconds) and waits for it. */
	public void terminateDebugTarget(Process process) throws IOException
	{
		process.destroy();
		try
		{
			if (!process.waitFor(5, TimeUnit.SECONDS))
			{
				process.destroyForcibly();
				process.waitFor(5, TimeUnit.SECONDS);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** A Windows registry value; there is no registry on this system: null. */
	public String queryWindowsRegistry(String key, String value, int registryBitMode)
	{
		return null;
	}

	/** The {major, minor} version of a Windows executable; null (unknown) on this system. */
	public int[] getAppVersion(File application)
	{
		return null;
	}

	/**
	 * The executable of a shell command string: its first word, or the quoted text it starts with,
	 * e.g. "\"C:\\Program Files\\Player.exe\" %1" gives "C:\\Program Files\\Player.exe".
	 */
	public String extractExenameFromCommandString(String command)
	{
		String text = command.trim();
		if (text.startsWith("\"")) //$NON-NLS-1$
		{
			int end = text.indexOf('"', 1);
			return end < 0 ? text.substring(1) : text.substring(1, end);
		}
		int space = text.indexOf(' ');
		return space < 0 ? text : text.substring(0, space);
	}

	private static File setting(String property, String variable)
	{
		String value = System.getProperty(property);
		if (value == null || value.isEmpty())
			value = System.getenv(variable);
		return value == null || value.isEmpty() ? null : new File(value);
	}
}
