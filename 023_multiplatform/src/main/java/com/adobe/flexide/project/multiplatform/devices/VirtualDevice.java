/*
 * Holds a virtual device's screen data (resolution, portrait and landscape usable sizes, pixel
 * density) and its read-only and platform-calculated flags, on top of the name, platform and id
 * kept by Device. Working copies and preference lists use it through clone, copyFrom and equals.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;

public class VirtualDevice extends Device implements IVirtualDevice
{
	public VirtualDevice(String name, IPlatform platform, Pair<Integer, Integer> resolution, Pair<Integer, Integer> usableSizePortrait, Pair<Integer, Integer> usableSizeLandscape, int ppi, String id, boolean isReadOnly, boolean isPlatformCalculatingUsableSize)
	{
		super(name, platform, id);
		fResolution = resolution;
		fUsableSizePortrait = usableSizePortrait;
		fUsableSizeLandscape = usableSizeLandscape;
		fPPI = ppi;
		fIsReadOnly = isReadOnly;
		fIsPlatformCalculatingUsableSize = isPlatformCalculatingUsableSize;
	}

	/**
	 * Copy constructor built on copyFrom, so a null or non-IVirtualDevice source leaves the
	 * defaults (null pairs, zero density, false flags).
	 */
	public VirtualDevice(IVirtualDevice source)
	{
		copyFrom(source);
	}
	
	public int getPPI()
	{
		return fPPI;
	}

	public Pair<Integer, Integer> getResolution()
	{
		return fResolution;
	}

	public Pair<Integer, Integer> getUsableSize()
	{
		return fUsableSizePortrait;
	}
	
	public Pair<Integer, Integer> getUsableSizeLandscape()
	{
		return fUsableSizeLandscape;
	}
	
	/**
	 * Makes new Pair and String objects so the copy's sizes are not shared with this device, while
	 * the platform object is shared; name, id and all three pairs must be non-null here, since
	 * each is dereferenced.
	 */
	public VirtualDevice clone()
	{
		Pair<Integer, Integer> newRes = new Pair<Integer, Integer>(fResolution.getLeft(), fResolution.getRight());
		Pair<Integer, Integer> newStageSize = new Pair<Integer, Integer>(fUsableSizePortrait.getLeft(), fUsableSizePortrait.getRight());
		Pair<Integer, Integer> newStageSizeLandscape = new Pair<Integer, Integer>(fUsableSizeLandscape.getLeft(), fUsableSizeLandscape.getRight());
		VirtualDevice result = new VirtualDevice((new String(fName)), fPlatform, newRes, newStageSize, newStageSizeLandscape, new Integer(fPPI), new String(fID), fIsReadOnly, fIsPlatformCalculatingUsableSize);
		return result;
	}
	
	/**
	 * Platforms are compared by reference and the read-only flag is not compared, so two devices
	 * that differ only in that flag are equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj  instanceof IVirtualDevice)
		{
			IVirtualDevice virtualDevice = (IVirtualDevice) obj;
			if (fName.equals(virtualDevice.getName()) &&
			    fPPI == virtualDevice.getPPI() &&
			    fPlatform == virtualDevice.getPlatform() &&
			    fResolution.equals(virtualDevice.getResolution()) &&
			    fUsableSizePortrait.equals(virtualDevice.getUsableSize()) &&
			    fUsableSizeLandscape.equals(virtualDevice.getUsableSizeLandscape()) &&
			    fID.equals(virtualDevice.getID()) &&
				fIsPlatformCalculatingUsableSize == virtualDevice.isPlatformCalculatingUsableSize())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shallow copy: the pair objects become shared with the source; an item that is not an
	 * IVirtualDevice, or null, changes nothing.
	 */
	public void copyFrom(IPreferenceItem item)
	{
		if (item instanceof IVirtualDevice)
		{
			IVirtualDevice virtualDevice = (IVirtualDevice)item;
			this.fName = virtualDevice.getName();
			this.fID = virtualDevice.getID();
			this.fPlatform = virtualDevice.getPlatform();
			this.fPPI = virtualDevice.getPPI();
			this.fResolution = virtualDevice.getResolution();
			this.fUsableSizePortrait = virtualDevice.getUsableSize();
			this.fUsableSizeLandscape = virtualDevice.getUsableSizeLandscape();
			this.fIsReadOnly = virtualDevice.isReadOnly();
			this.fIsPlatformCalculatingUsableSize = virtualDevice.isPlatformCalculatingUsableSize();
		}
	}

	public boolean isReadOnly()
	{
		return fIsReadOnly;
	}
	
	public boolean isPlatformCalculatingUsableSize()
	{
		return fIsPlatformCalculatingUsableSize;
	}

	protected Pair<Integer, Integer> fResolution;
	protected Pair<Integer, Integer> fUsableSizePortrait;
	protected Pair<Integer, Integer> fUsableSizeLandscape;
	protected int fPPI;
	protected boolean fIsReadOnly;
	protected boolean fIsPlatformCalculatingUsableSize;
}
