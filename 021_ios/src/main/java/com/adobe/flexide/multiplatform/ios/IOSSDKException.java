package com.adobe.flexide.multiplatform.ios;

/**
 * A tool of the iOS SDK (idb, isb) is not where the project's SDK should have it. The message names
 * the path looked at; its first line is the header shown to the user.
 */
public class IOSSDKException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IOSSDKException(String message)
	{
		super(message);
	}

	/**
	 * The first line of the message.
	 */
	public String getMessageHeader()
	{
		String message = getMessage();
		if (message == null)
			return null;
		int end = message.indexOf('\n');
		return end == -1 ? message : message.substring(0, end).trim();
	}
}
