/*
 * Stand-in for the IDE project model (persist settings), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.persist;

public class ContainerTag extends TagSetting
{
	public final AttrSetting[] attributes;

	public final TagSetting[] children;

	public ContainerTag(String name, AttrSetting[] attributes, TagSetting[] children)
	{
		super(name);
		this.attributes = attributes;
		this.children = children;
	}
}
