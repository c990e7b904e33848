/*
 * Stand-in for the IDE project model (preference lists), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

public class PreferencesDelta implements IPreferenceListDelta
{
	private IPreferenceItemDelta[] fChangedItems = new IPreferenceItemDelta[0];

	public IPreferenceItemDelta[] getChangedItems()
	{
		return fChangedItems;
	}

	public void setChangedItems(IPreferenceItemDelta[] changedItems)
	{
		fChangedItems = changedItems;
	}
}
