package flash.tools.debugger;

import java.io.IOException;

/**
 * Stand-in for the debugger library: a session manager that also starts a player without
 * debugging and hands back its process.
 */
public interface SessionManager2 extends SessionManager
{
	/**
	 * Starts the player for uri (airLaunchInfo non-null: adl) without debugging; a later failure of
	 * the program (an exit value other than 0) goes to launchNotification.
	 */
	Process launchForRun(String uri, AIRLaunchInfo airLaunchInfo, IProgress waitReporter,
			ILaunchNotification launchNotification) throws IOException;
}
