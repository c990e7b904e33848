/*
 * Stand-in for the IDE project model (preference lists), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

public interface IPreferenceItem
{
	String getName();

	/** Takes the values of item (an item of the same kind). */
	void copyFrom(IPreferenceItem item);
}
