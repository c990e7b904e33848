package com.adobe.flexide.launching;

import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import org.eclipse.core.runtime.CoreException;

/**
 * A launch error whose message is written for the user and is shown as it is.
 */
public class FlexDebugMessageException extends CoreException
{
	private static final long serialVersionUID = 1L;

	public FlexDebugMessageException(String message, Throwable cause)
	{
		super(FlexLaunchingPlugin.createStatusError(message, cause));
	}
}
