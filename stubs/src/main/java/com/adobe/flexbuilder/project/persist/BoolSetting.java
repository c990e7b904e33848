/*
 * Stand-in for the IDE project model (persist settings), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.persist;

public class BoolSetting extends AttrSetting
{
	public boolean value;

	public BoolSetting(String name, boolean value)
	{
		super(name);
		this.value = value;
	}

	public void copyTo(BoolSetting other)
	{
		other.value = value;
	}
}
