package com.adobe.flexide.launching;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * The debug target of a debug session with a Flash Player or AIR application (debug model
 * com.adobe.flexbuilder.debug).
 */
public interface IFlexDebugTarget extends IDebugTarget
{
	/** @return the URL that was launched */
	public String getURL();

	/**
	 * @return the error that ended the connection with the application, or null when it ended
	 *         normally (or the cause was cleared)
	 */
	public Exception getDisconnectCause();

	/** Forgets the disconnect cause once it has been reported. */
	public void clearDisconnectCause();
}
