/*
 * Stand-in for the IDE project model (preference lists), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

public interface IPreferenceItemDelta
{
	PreferenceItemChangeType getChangeType();

	IPreferenceItem getItemBeforeChange();

	IPreferenceItem getItemAfterChange();
}
