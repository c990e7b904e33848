package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceList;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;

/**
 * The list of simulated devices, kept in the preferences.
 */
public interface IDevicePreferences extends IPreferenceList
{
	/**
	 * Returns the device of the given name, or null.
	 */
	IVirtualDevice getItem(String name);

	/**
	 * Returns the devices sorted by name.
	 */
	IVirtualDevice[] getItems();

	IDevicePreferencesWorkingCopy getWorkingCopy();

	IDevicePreferencesWorkingCopy getWorkingCopy(IDevicePreferences ownerPreferences);

	/**
	 * Reads the list from the XML kept in the store under getPreferenceKey().
	 */
	void loadFromPreferenceStore(Preferences store) throws CoreException;

	/**
	 * Writes the list as XML into the store under getPreferenceKey().
	 */
	void saveToPrefStore(Preferences store, boolean isDefault) throws CoreException;

	void addPreferenceListChangeListener(IPreferenceListChangeListener listener);
}
