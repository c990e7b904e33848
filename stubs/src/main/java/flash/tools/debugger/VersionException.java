package flash.tools.debugger;

/**
 * Stand-in for the debugger library's VersionException, kept to what the mobile launching calls.
 */
public class VersionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public VersionException()
	{
	}

	public VersionException(String message)
	{
		super(message);
	}
}
