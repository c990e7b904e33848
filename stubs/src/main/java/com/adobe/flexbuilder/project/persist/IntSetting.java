/*
 * Stand-in for the IDE project model (persist settings), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.persist;

public class IntSetting extends AttrSetting
{
	public int value;

	public IntSetting(String name, int value)
	{
		super(name);
		this.value = value;
	}

	public void copyTo(IntSetting other)
	{
		other.value = value;
	}
}
