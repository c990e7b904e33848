package flash.tools.debugger;

import java.io.IOException;

/**
 * Stand-in for the debugger library: a launched program (player, browser, adl) ended with an
 * error; it carries the command line, what the program printed and its exit value.
 */
public class CommandLineException extends IOException
{
	private static final long serialVersionUID = 1L;

	private final String[] fCommandLine;

	private final String fOutput;

	private final int fExitValue;

	public CommandLineException(String message, String[] commandLine, String output, int exitValue)
	{
		super(message);
		fCommandLine = commandLine;
		fOutput = output;
		fExitValue = exitValue;
	}

	public String[] getCommandLine()
	{
		return fCommandLine;
	}

	/** What the program printed (its standard output and error). */
	public String getCommandOutput()
	{
		return fOutput;
	}

	public int getExitValue()
	{
		return fExitValue;
	}
}
