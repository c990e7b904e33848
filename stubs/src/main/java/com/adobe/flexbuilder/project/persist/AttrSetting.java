/*
 * Stand-in for the IDE project model (persist settings), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.persist;

public abstract class AttrSetting
{
	public final String name;

	protected AttrSetting(String name)
	{
		this.name = name;
	}
}
