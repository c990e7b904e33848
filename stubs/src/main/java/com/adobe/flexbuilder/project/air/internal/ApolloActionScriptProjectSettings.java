package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's project model: the settings of an ActionScript project running in AIR.
 */
public class ApolloActionScriptProjectSettings extends ActionScriptProjectSettings implements IMutableApolloActionScriptProjectSettings
{
	public ApolloActionScriptProjectSettings(String projectName, IPath projectLocation)
	{
		super(projectName, projectLocation);
		setUseAIRConfig(true);
	}

	public ApolloActionScriptProjectSettings(ApolloActionScriptProjectSettings other)
	{
		super(other);
	}

	public ApolloActionScriptProjectSettings(ActionScriptProjectSettings other)
	{
		super(other);
		setUseAIRConfig(true);
	}

	public ApolloActionScriptProjectSettings(IProject project)
	{
		super(project);
		setUseAIRConfig(true);
	}

	@Override
	public ApolloActionScriptProjectSettings createClone()
	{
		return new ApolloActionScriptProjectSettings(this);
	}

	@Override
	public IApolloBuildTargetSettings getBuildTargetSettings(String platformId, String buildTargetName)
	{
		return (IApolloBuildTargetSettings) super.getBuildTargetSettings(platformId, buildTargetName);
	}

	@Override
	protected ApolloBuildTargetSettings createBuildTargetSettings(String platformId, String buildTargetName, String standardBuildTargetName)
	{
		return new ApolloBuildTargetSettings(platformId, buildTargetName, standardBuildTargetName);
	}
}
