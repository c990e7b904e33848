package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's project model: the settings of a Flex (MXML) project; keeps its server kind.
 */
public class FlexProjectSettings extends ActionScriptProjectSettings implements IMutableFlexProjectSettings
{
	private FlexServerType serverType;

	private boolean aspProjectType;

	public FlexProjectSettings(String projectName, IPath projectLocation, FlexServerType serverType)
	{
		super(projectName, projectLocation);
		this.serverType = serverType;
	}

	public FlexProjectSettings(ActionScriptProjectSettings baseSettings, FlexServerType serverType)
	{
		super(baseSettings);
		this.serverType = serverType;
	}

	public FlexProjectSettings(FlexProjectSettings other)
	{
		super(other);
		serverType = other.serverType;
		aspProjectType = other.aspProjectType;
	}

	public FlexProjectSettings(IProject project)
	{
		super(project);
	}

	@Override
	public ActionScriptProjectSettings createClone()
	{
		return new FlexProjectSettings(this);
	}

	@Override
	public FlexServerType getFlexServerType()
	{
		return serverType;
	}

	@Override
	public boolean getAspProjectType()
	{
		return aspProjectType;
	}
}
