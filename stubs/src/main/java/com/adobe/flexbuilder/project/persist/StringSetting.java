/*
 * Stand-in for the IDE project model (persist settings), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.persist;

public class StringSetting extends AttrSetting
{
	public String value;

	public StringSetting(String name, String value)
	{
		super(name);
		this.value = value;
	}

	public void copyTo(StringSetting other)
	{
		other.value = value;
	}
}
