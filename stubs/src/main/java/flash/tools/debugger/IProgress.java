package flash.tools.debugger;

/**
 * Stand-in for the debugger library: told how far a wait (for the player to connect) has got.
 */
public interface IProgress
{
	/** current of total (e.g. milliseconds waited of the time-out). */
	void setProgress(int current, int total);
}
