package com.adobe.flexide.launching.multiplatform;

import org.eclipse.debug.core.IDebugEventSetListener;

/**
 * 
 * Interface defines a callback method used 
 * to notify the caller when the free port is obtained.
 *  
 */
public interface IMultiPlatformDebugEventSetListener extends IDebugEventSetListener 
{
	/**
	 * Method called after the port (which was being used) was released. 
	 * 
	 * @param anyPortInUse - boolean that indicates if there are other connections still obtaining any of the debug ports.  
	 */
	void finishedStopUsePortForLaunchURL(boolean anyPortInUse);	
}
