package com.adobe.flexide.launching.air;

import com.adobe.flexide.launching.ILaunchHandler;

/**
 * Implemented by AIR launch delegates that provide a launch handler.
 */
public interface IAirLaunchDelegate 
{
	/** Returns a Launch Handler that is used for launching the LaunchDelegate */
	public ILaunchHandler getLaunchHandler();
}
