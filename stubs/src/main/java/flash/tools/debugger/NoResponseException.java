package flash.tools.debugger;

/**
 * Stand-in for the debugger library's NoResponseException, kept to what the mobile launching calls.
 */
public class NoResponseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoResponseException()
	{
	}

	public NoResponseException(String message)
	{
		super(message);
	}
}
