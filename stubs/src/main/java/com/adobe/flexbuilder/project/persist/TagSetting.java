/*
 * Stand-in for the IDE project model (persist settings), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.persist;

public abstract class TagSetting
{
	public final String name;

	protected TagSetting(String name)
	{
		this.name = name;
	}
}
