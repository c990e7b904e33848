package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's root node of a project's tree (see
 * Flex3ApplicationDecorator.getProjectRootNode): it knows its project.
 */
public class ProjectRootNode
{
	private final IProject fProject;

	public ProjectRootNode(IProject project)
	{
		fProject = project;
	}

	public IProject getProject()
	{
		return fProject;
	}
}
