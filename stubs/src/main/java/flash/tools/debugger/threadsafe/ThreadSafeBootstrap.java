package flash.tools.debugger.threadsafe;

/**
 * Stand-in for the debugger library: where its session manager is had.
 */
public class ThreadSafeBootstrap
{
	/** A new session manager. */
	public static ThreadSafeSessionManager sessionManager()
	{
		return new ThreadSafeSessionManager();
	}
}
