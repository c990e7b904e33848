package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.util.Pair;

/**
 * A simulated device: its screen resolution, usable sizes and pixel density.
 */
public interface IVirtualDevice extends IDevice, IPreferenceItem
{
	int getPPI();

	Pair<Integer, Integer> getResolution();

	/**
	 * Returns the usable size in portrait orientation.
	 */
	Pair<Integer, Integer> getUsableSize();

	Pair<Integer, Integer> getUsableSizeLandscape();

	boolean isReadOnly();

	boolean isPlatformCalculatingUsableSize();

	/**
	 * Returns a copy of this device with its own size pairs.
	 */
	IVirtualDevice clone();
}
