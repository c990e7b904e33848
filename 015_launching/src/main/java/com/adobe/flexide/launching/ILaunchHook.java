package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;

import flash.tools.debugger.AIRLaunchInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A hook contributed through the extension point com.adobe.flexide.launching.launchHook
 * (attribute "class"). Hooks are asked in turn before the debugger library opens a URL; the first
 * that returns true has done the launch itself.
 */
public interface ILaunchHook
{
	/**
	 * @param url the URL to open
	 * @param airLaunchInfo the AIR settings, or null for a web launch
	 * @param launchMode the launch mode
	 * @param launchConfiguration the configuration being launched
	 * @param monitor progress monitor
	 * @return true if the hook launched the URL, false to go on with the standard launch
	 */
	public boolean launch(String url, AIRLaunchInfo airLaunchInfo, LaunchMode launchMode,
			IFlexLaunchConfiguration launchConfiguration, IProgressMonitor monitor) throws CoreException;
}
