/*
 * Stand-in for the IDE project model (preference lists), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

public class PreferenceItemDelta implements IPreferenceItemDelta
{
	private final PreferenceItemChangeType fType;

	private final IPreferenceItem fBefore;

	private final IPreferenceItem fAfter;

	public PreferenceItemDelta(PreferenceItemChangeType type, IPreferenceItem before, IPreferenceItem after)
	{
		fType = type;
		fBefore = before;
		fAfter = after;
	}

	public PreferenceItemChangeType getChangeType()
	{
		return fType;
	}

	public IPreferenceItem getItemBeforeChange()
	{
		return fBefore;
	}

	public IPreferenceItem getItemAfterChange()
	{
		return fAfter;
	}
}
