package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's project model: the settings of a Flex project running in AIR.
 */
public class ApolloProjectSettings extends FlexProjectSettings implements IMutableApolloActionScriptProjectSettings
{
	public ApolloProjectSettings(String projectName, IPath projectLocation, FlexServerType serverType)
	{
		super(projectName, projectLocation, serverType);
		setUseAIRConfig(true);
	}

	public ApolloProjectSettings(ActionScriptProjectSettings baseSettings, FlexServerType serverType)
	{
		super(baseSettings, serverType);
		setUseAIRConfig(true);
	}

	public ApolloProjectSettings(ApolloProjectSettings other)
	{
		super(other);
	}

	public ApolloProjectSettings(FlexProjectSettings other)
	{
		super(other);
		setUseAIRConfig(true);
	}

	public ApolloProjectSettings(IProject project)
	{
		super(project);
		setUseAIRConfig(true);
	}

	@Override
	public ActionScriptProjectSettings createClone()
	{
		return new ApolloProjectSettings(this);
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
