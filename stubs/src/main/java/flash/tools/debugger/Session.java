package flash.tools.debugger;

/**
 * Stand-in for the debugger library: the debugger's connection with a player it launched (or
 * accepted).
 */
public interface Session
{
	/** Whether the player is still connected (it has not closed the connection, nor was it ended). */
	boolean isConnected();

	/** Ends the session and the player's process. */
	void terminate();

	/** Ends the session and leaves the player running. */
	void unbind();
}
