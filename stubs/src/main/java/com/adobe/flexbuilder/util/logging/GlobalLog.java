package com.adobe.flexbuilder.util.logging;

import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the IDE's global log: where code without a plug-in of its own logs problems.
 * Writes each message, as an error, to the Eclipse log.
 */
public class GlobalLog
{
	/** Logs message as an error. */
	public static void log(String message)
	{
		Platform.getLog(GlobalLog.class).error(message);
	}

	/** Logs message as an error with the throwable (which may be null); message may be null. */
	public static void log(String message, Throwable throwable)
	{
		Platform.getLog(GlobalLog.class).error(message, throwable);
	}

	/** Logs message with the throwable (which may be null) as a fatal problem: an error. */
	public static void logFatal(String message, Throwable throwable)
	{
		Platform.getLog(GlobalLog.class).error(message, throwable);
	}
}
