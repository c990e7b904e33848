package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

/**
 * Stand-in for the IDE's project model: the settings of one build target of an AIR project.
 */
public class ApolloBuildTargetSettings extends ActionScriptBuildTargetSettings implements IMutableApolloBuildTargetSettings
{
	public ApolloBuildTargetSettings(String platformId, String buildTargetName, String currentBuildTarget)
	{
		super(platformId, buildTargetName, currentBuildTarget);
	}

	public ApolloBuildTargetSettings(ApolloBuildTargetSettings other)
	{
		super(other);
	}

	@Override
	public ApolloBuildTargetSettings createClone()
	{
		return new ApolloBuildTargetSettings(this);
	}
}
