package flash.tools.debugger;

import java.io.IOException;

/**
 * Stand-in for the debugger library: starts players (the standalone player for a SWF, the browser
 * for a web page, adl for an AIR application) and, for debugging, takes the player's connection on
 * a port it listens on (localhost only).
 */
public interface SessionManager
{
	/**
	 * Starts the player for uri (airLaunchInfo non-null: adl on the descriptor uri). For debugging,
	 * waits for the player to connect, telling waitReporter, and returns the connected session; a
	 * program ending with an error before then throws a CommandLineException, no connection in time a
	 * SocketTimeoutException. Not for debugging: returns a session without connection, and a later
	 * failure of the program goes to launchNotification.
	 */
	Session launch(String uri, AIRLaunchInfo airLaunchInfo, boolean forDebugging, IProgress waitReporter,
			ILaunchNotification launchNotification) throws IOException;

	/**
	 * Listens on the debugger's port and waits for a player (started by someone else) to connect;
	 * throws SocketTimeoutException after the time-out, an IOException when stopListening ends the wait.
	 */
	Session accept(IProgress waitReporter) throws IOException;

	/** Stops a wait for a player's connection. */
	void stopListening() throws IOException;

	/** The player that would open uri (airLaunchInfo non-null: adl); null when none is set. */
	Player playerForUri(String uri, AIRLaunchInfo airLaunchInfo);

	/** The callbacks that find and start the programs. */
	void setDebuggerCallbacks(DefaultDebuggerCallbacks callbacks);

	/** Sets a preference of the manager (e.g. "$sockettimeout" in milliseconds, -1 for the default). */
	void setPreference(String key, int value);

	/** Connects to a player listening on the port (for a device over USB). */
	Session connect(int port, IProgress waitReporter) throws IOException;
}
