package flash.tools.debugger;

import java.io.IOException;

/**
 * Stand-in for the debugger library: told when a launched program fails after the launch call has
 * returned (it ended with an error).
 */
public interface ILaunchNotification
{
	/** The failure; null for none. */
	void notify(IOException e);
}
