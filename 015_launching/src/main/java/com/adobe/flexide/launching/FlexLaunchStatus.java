package com.adobe.flexide.launching;

import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Statuses handed to the debug prompter (AbstractFlexLaunchDelegate.PROMPT_STATUS). A status
 * handler registered for the plug-in id and the code shows them; the source object is the
 * message text.
 */
public class FlexLaunchStatus extends Status
{
	/** The launch failed; the source is the message to show. */
	public static final IStatus LAUNCH_FAILED = new FlexLaunchStatus(IStatus.ERROR, 101, Messages.getString("FlexLaunchStatus.launchFailed")); //$NON-NLS-1$

	/** A warning the user may accept or decline (the handler answers a Boolean); the source is the message. */
	public static final IStatus LAUNCH_WARNING = new FlexLaunchStatus(IStatus.WARNING, 102, Messages.getString("FlexLaunchStatus.launchWarning")); //$NON-NLS-1$

	private FlexLaunchStatus(int severity, int code, String message)
	{
		super(severity, FlexLaunchingPlugin.PLUGIN_ID, code, message, null);
	}
}
