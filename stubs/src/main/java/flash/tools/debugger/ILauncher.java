package flash.tools.debugger;

import java.io.IOException;

/**
 * Stand-in for the debugger library: starts and ends the process of a launch command.
 */
public interface ILauncher
{
	Process launch(String[] cmd) throws IOException;

	void terminate(Process process) throws IOException;
}
