package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexide.project.multiplatform.IPlatform;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A device an application can be launched on: a connected one or a simulated one.
 */
public interface IDevice extends IAdaptable
{
	/**
	 * Returns the identifier of the device.
	 */
	String getID();

	/**
	 * Returns the user-visible name of the device.
	 */
	String getName();

	/**
	 * Returns the platform the device runs.
	 */
	IPlatform getPlatform();
}
