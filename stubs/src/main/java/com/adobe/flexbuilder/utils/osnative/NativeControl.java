package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the IDE's native-control utility: only the member the plug-ins call.
 */
public class NativeControl {

	/** The operating system's handle of the shell's window. */
	public static long getOSShellHandle(Shell shell) {
		return shell.handle;
	}
}
