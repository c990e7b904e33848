/*
 * Stand-in for the IDE project model (preference lists), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public interface IPreferenceList
{
	IPreferenceItem getItem(String name);

	IPreferenceItem[] getItems();

	void addChangeListener(IPreferenceListChangeListener listener);

	void removeChangeListener(IPreferenceListChangeListener listener);

	String getPreferenceKey();

	void loadFromXml(Node parentNode) throws CoreException;

	void saveToXml(Node parentNode) throws CoreException;
}
