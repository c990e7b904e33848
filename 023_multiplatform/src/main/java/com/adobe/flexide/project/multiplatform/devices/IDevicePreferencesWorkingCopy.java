package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceList;

/**
 * An editable copy of the device list; commit writes the changes to the list it was made from.
 */
public interface IDevicePreferencesWorkingCopy extends IDevicePreferences
{
	IVirtualDeviceWorkingCopy addItem();

	IVirtualDeviceWorkingCopy modifyItem(String name);

	void removeItem(String name);

	void copyFrom(IPreferenceList prefs);

	/**
	 * Returns the name a device had when the copy was made, given its current name.
	 */
	String committedNameFromCurrentName(String currentNameToFind);

	/**
	 * Returns the current name of a device, given the name it had when the copy was made.
	 */
	String currentNameFromCommittedName(String oldName);

	void commitDeviceWorkingCopy(String originalName, IVirtualDevice newValues);

	boolean isDirty();

	void commit();
}
