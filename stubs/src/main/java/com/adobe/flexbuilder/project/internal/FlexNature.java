package com.adobe.flexbuilder.project.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Stand-in for the IDE's project model: the nature marking a project as Flex project.
 */
public class FlexNature implements IProjectNature
{
	private IProject project;

	@Override
	public void configure()
	{
	}

	@Override
	public void deconfigure()
	{
	}

	@Override
	public IProject getProject()
	{
		return project;
	}

	@Override
	public void setProject(IProject project)
	{
		this.project = project;
	}
}
