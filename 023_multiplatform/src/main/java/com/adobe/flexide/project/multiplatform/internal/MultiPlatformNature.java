package com.adobe.flexide.project.multiplatform.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature marking a mobile project ("com.adobe.flexide.project.multiplatform.multiplatformnature").
 * The builders come with the ActionScript and AIR natures, so configuring adds nothing.
 */
public class MultiPlatformNature implements IProjectNature
{
	public static final String NATURE_ID = "com.adobe.flexide.project.multiplatform.multiplatformnature"; //$NON-NLS-1$

	private IProject fProject;

	public void configure() throws CoreException
	{
	}

	public void deconfigure() throws CoreException
	{
	}

	public IProject getProject()
	{
		return fProject;
	}

	public void setProject(IProject project)
	{
		fProject = project;
	}
}
