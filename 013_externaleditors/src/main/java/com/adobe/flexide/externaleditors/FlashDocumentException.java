/*
 * Turns an error code or a ready-made status into a CoreException whose status has ERROR severity
 * and the plugin's identifier; codes become localized messages through errorCodeToMessage.
 */
package com.adobe.flexide.externaleditors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Exception to be thrown when problems occur while interacting
 * with external editors.
 */
public class FlashDocumentException extends CoreException
{
	private static final long serialVersionUID = 1L;
	
	public FlashDocumentException(int errorCode)
	{
		// No underlying throwable is attached, so the status carries only the looked-up message.
		super(ExternalEditorsPlugin.createStatusError(errorCodeToMessage(errorCode), null));
	}
	
	public FlashDocumentException(IStatus s)
	{
		super(s);
	}
	
	public static final int errorNoFlaFileFound = 100;
	
	// convert BridgeTalk error codes to a human-readable string
	private static String errorCodeToMessage(int errorCode)
	{
		switch (errorCode)
		{
			// Code 5 is also what FlashLaunchAndEdit throws when BridgeTalk is not initialized, so
			// it shows the not-running message.
			case 1:
			case 5:
				return Messages.getString("BridgeTalk.error.appNotRunning");
			// FlashLaunchAndEdit raises code 2 both when no Flash version is reported and when the
			// version is below 11.5.
			case 2:
				return Messages.getString("BridgeTalk.error.appNotInstalled");
			case 3:
				return Messages.getString("BridgeTalk.error.outOfMemory");
			case 6:
				return Messages.getString("BridgeTalk.error.unsupportedFile");
			case 7:
				return Messages.getString("BridgeTalk.error.timeout");
			case errorNoFlaFileFound:
				return Messages.getString("FlashDocumentException.error.noFlaFileFound");
			// Any unlisted code, such as 4, is logged and reported as unknown.
			default:
				ExternalEditorsPlugin.log("Unexpected BridgeTalk error occurred", null);
				return Messages.getString("BridgeTalk.error.unknown");
		}
	}
}
