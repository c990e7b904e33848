package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's default MXML provider: the MXML context of a project that is handed to
 * the tag index (see ITagInformationIndex). It only keeps the project.
 */
public class DefaultMXMLProvider
{
	private final IProject fProject;

	public DefaultMXMLProvider(IProject project)
	{
		fProject = project;
	}

	@Override
	public String toString()
	{
		return "MXML provider of " + fProject; //$NON-NLS-1$
	}
}
