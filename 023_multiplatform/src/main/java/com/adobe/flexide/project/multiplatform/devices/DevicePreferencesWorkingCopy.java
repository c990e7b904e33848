/*
 * Holds an editable copy of a device preference list and pushes the edits to the owning list only
 * when commit is called. The constructor clones every device of the owner, and fRenamed maps each
 * committed name to its current name. addItem and modifyItem hand out VirtualDeviceWorkingCopy
 * objects whose commit calls commitDeviceWorkingCopy, which stores, moves or updates the entry and
 * sets the dirty flag. removeItem sets a committed name's mapping to null, so the owner can tell
 * renames, removals and additions apart.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.IPreferenceList;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DevicePreferencesWorkingCopy extends DevicePreferences implements IDevicePreferencesWorkingCopy
{	
	/**
	 * Devices are cloned, so edits here leave the owner's objects untouched, and fRenamed starts
	 * as an identity map, e.g. a device "Phone" gives {"Phone" -> "Phone"}.
	 */
	public DevicePreferencesWorkingCopy(IDevicePreferences owner)
	{
		fOwner = owner;
		
		IVirtualDevice[] devices = owner.getItems();
		for(IVirtualDevice virtualDevice : devices)
		{
			IVirtualDevice copy = virtualDevice.clone();
			String name = virtualDevice.getName();
			fItems.put(name, copy);
			fRenamed.put(name, name);
		}
	}
	
	/**
	 * The working copy has no source, so its original name is null and its commit takes the add
	 * path of commitDeviceWorkingCopy; nothing is stored before that commit.
	 */
	public IVirtualDeviceWorkingCopy addItem()
	{
		return new VirtualDeviceWorkingCopy(this);
	}
	
	/**
	 * Linear reverse lookup in fRenamed: returns the committed name whose current value equals the
	 * argument, or null for a device added in this session; the argument must be non-null because
	 * equals is called on it.
	 */
	public String committedNameFromCurrentName(String currentNameToFind)
	{
		for (Iterator<String> iter = fRenamed.keySet().iterator(); iter.hasNext();)
		{
			String originalName = iter.next();
			
			String currentName = fRenamed.get(originalName);
			if (currentNameToFind.equals(currentName))
				return originalName;
		}
		
		return null;
	}
	
	/**
	 * Removes every current item, then re-adds each source device through a fresh working copy
	 * that is committed at once; a source device whose name matches a removed committed name gets
	 * its mapping back in commitDeviceWorkingCopy.
	 */
	public void copyFrom(IPreferenceList prefs)
	{
		IDevicePreferences devicePrefs = (IDevicePreferences)prefs;
		
		IVirtualDevice[] devices = this.getItems();
		for (int i = 0; i < devices.length; i ++)
		{
			removeItem(devices[i].getName());
		}
		
		devices = devicePrefs.getItems();
		for (int i = 0; i < devices.length; i ++)
		{
			IVirtualDeviceWorkingCopy device = addItem();
			
			device.setName(devices[i].getName());
			device.setID(devices[i].getID());
			device.setPlatform(devices[i].getPlatform());
			device.setPPI(devices[i].getPPI());
			device.setResolution(devices[i].getResolution());
			device.setUsableSize(devices[i].getUsableSize());
			device.setUsableSizeLandscape(devices[i].getUsableSizeLandscape());
			device.setReadOnly(devices[i].isReadOnly());
			device.setIsPlatformCalculatingUsableSize(devices[i].isPlatformCalculatingUsableSize());
			
			device.commit();
		}
	}
	
	/**
	 * Null when the committed name is unknown or its device was removed.
	 */
	public String currentNameFromCommittedName(String oldName)
	{
		return fRenamed.get(oldName);
	}
	
	/**
	 * If no item has this name, the working copy starts with default fields and a null original
	 * name, so its commit adds a device instead of modifying one.
	 */
	public IVirtualDeviceWorkingCopy modifyItem(String name)
	{
		IVirtualDevice virtualDevice = getItem(name);
		IVirtualDeviceWorkingCopy virtualDeviceWorkingCopy = new VirtualDeviceWorkingCopy(this, virtualDevice);
		return virtualDeviceWorkingCopy;
	}
	
	/**
	 * The key stays in fRenamed with a null value so the removal is still recorded; an unknown
	 * name changes nothing, including the dirty flag.
	 */
	public void removeItem(String name)
	{
		IPreferenceItem device = (IPreferenceItem)fItems.remove(name);
		if (device != null)
		{
			String committedName = committedNameFromCurrentName(name);
			if (committedName != null)
				fRenamed.put(committedName, null);
			
			fIsDirty = true;
		}
	}
	
	/**
	 * Does nothing when clean; the flag is cleared even when the owner is not a DevicePreferences
	 * and so receives nothing.
	 */
	public void commit()
	{
		if(isDirty())
		{
			fIsDirty = false;
			
			if (fOwner instanceof DevicePreferences)
			{
				((DevicePreferences)fOwner).commit(this);
			}
		}
	}
	
	public boolean isDirty()
	{
		return fIsDirty;
	}
	
	/**
	 * A null originalName means a new device, whose working copy object itself becomes the stored
	 * item; otherwise the stored item is looked up by its original name and updated in place.
	 */
	public void commitDeviceWorkingCopy(String originalName, IVirtualDevice newValues)
	{
		if (originalName == null)
		{
			assert fItems.get(newValues.getName()) == null;
			
			fItems.put(newValues.getName(), newValues);
			
			// A new device reusing a removed committed name takes over that mapping again.
			String newName = newValues.getName();
			if (fRenamed.containsKey(newName) && fRenamed.get(newName) == null)
			{
				assert committedNameFromCurrentName(newName) == null;
				fRenamed.put(newName, newName);
			}
		}
		else
		{
			IVirtualDevice item = (IVirtualDevice)fItems.get(originalName);
			String newName = newValues.getName();
			
			assert item.getName().equals(originalName);
			assert newName != null && !newName.equals("");
			
			// Rename example: "A" to "B" turns fRenamed {A -> A} into {A -> B} and moves the item
			// from key A to key B.
			if (!originalName.equals(newName))
			{
				assert fItems.get(newName) == null;
				
				String committedName = committedNameFromCurrentName(originalName);
				
				if (committedName != null)
					fRenamed.put(committedName, newName);
				
				fItems.remove(originalName);
				fItems.put(newName, item);
			}
			
			// Values are copied into the stored object with VirtualDevice.copyFrom, which shares
			// the pair objects with the working copy.
			item.copyFrom(newValues);
		}
		
		fIsDirty = true;
	}
	
	private class VirtualDeviceWorkingCopy extends VirtualDevice implements IVirtualDeviceWorkingCopy
	{
		public VirtualDeviceWorkingCopy(IDevicePreferencesWorkingCopy owner)
		{
			this(owner, null);
		}
		
		public VirtualDeviceWorkingCopy(IDevicePreferencesWorkingCopy owner, IVirtualDevice source)
		{
			// VirtualDevice(IVirtualDevice) copies all fields from source; a null source copies
			// nothing.
			super(source);
			init(owner, source);
		}
		
		private void init(IDevicePreferencesWorkingCopy owner, IVirtualDevice source)
		{
			fPreferences = owner;
			if (source != null)
			{
				fIsReadOnly = source.isReadOnly();
				fIsPlatformCalculatingUsableSize = source.isPlatformCalculatingUsableSize();
				// Remembering the source name lets commit find the stored item even after setName
				// has changed fName.
				fOriginalName = source.getName();
			}
		}
		
		public void setID(String id) { fID = id; }
		public void setPPI(int ppi) { fPPI = ppi; }
		public void setPlatform(IPlatform platform) { fPlatform = platform; }
		public void setResolution(Pair<Integer, Integer> resolution) { fResolution = resolution; }
		
		public void commit()
		{
			fPreferences.commitDeviceWorkingCopy(fOriginalName, this);
		}
		
		public void setName(String name) { fName = name; }
		public void setUsableSize(Pair<Integer, Integer> stageSize) { fUsableSizePortrait = stageSize; }
		public void setUsableSizeLandscape(Pair<Integer, Integer> usableSizeLandscape) { fUsableSizeLandscape = usableSizeLandscape; }
		public void setReadOnly(boolean isReadOnly) { fIsReadOnly = isReadOnly; }
		public void setIsPlatformCalculatingUsableSize(boolean isCalculating) { fIsPlatformCalculatingUsableSize = isCalculating; }
		
		
		private IDevicePreferencesWorkingCopy fPreferences;
		private String fOriginalName;
	}
	
	private IDevicePreferences fOwner;
	private boolean fIsDirty = false;
	/**
	 * Maps each committed device name to its current name, or to null once that device is removed.
	 */
	private Map<String, String> fRenamed = new HashMap<String, String>();
}
