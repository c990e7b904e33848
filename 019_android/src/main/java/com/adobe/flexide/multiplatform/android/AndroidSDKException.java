package com.adobe.flexide.multiplatform.android;

/**
 * A tool of the Android SDK (adb) cannot be found for a project: the project has no SDK, or the
 * SDK does not hold the tool where it should. The message says which.
 */
public class AndroidSDKException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AndroidSDKException(String message)
	{
		super(message);
	}
}
