package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * An editable simulated device of a device list working copy; commit writes it back to the list.
 */
public interface IVirtualDeviceWorkingCopy extends IVirtualDevice
{
	void setID(String id);

	void setName(String name);

	void setPPI(int ppi);

	void setPlatform(IPlatform platform);

	void setResolution(Pair<Integer, Integer> resolution);

	void setUsableSize(Pair<Integer, Integer> stageSize);

	void setUsableSizeLandscape(Pair<Integer, Integer> usableSizeLandscape);

	void setReadOnly(boolean isReadOnly);

	void setIsPlatformCalculatingUsableSize(boolean isCalculating);

	void commit();
}
