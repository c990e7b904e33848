package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IDE's build-target settings: the launch and packaging parameters the user added
 * or modified, per project, platform, build target and kind of parameter. They are kept for the
 * session (in memory); a later change of a parameter of the same name replaces the earlier one.
 */
public class ActionscriptBuildTargetSettingsHelper
{
	private static final Map<String, List<ILaunchParameter>> s_added = new HashMap<String, List<ILaunchParameter>>();

	private static final Map<String, List<ILaunchParameter>> s_modified = new HashMap<String, List<ILaunchParameter>>();

	public static synchronized void addChangesToBuildSettignsWorkingCopy(IActionScriptProject project, String platformId,
			String buildTargetName, ArrayList<ILaunchParameter> newParameters, ArrayList<ILaunchParameter> edittedParameters,
			ILaunchParameter.ParameterType type)
	{
		String key = key(project, platformId, buildTargetName, type);
		put(s_added, key, newParameters);
		put(s_modified, key, edittedParameters);
	}

	/** The parameters modified for the build target; an empty array when none. */
	public static synchronized ILaunchParameter[] getModifiedParameters(IAIRBasedProject project, String platformId,
			String buildTargetName, ILaunchParameter.ParameterType type)
	{
		return get(s_modified, key(project, platformId, buildTargetName, type));
	}

	/** The parameters added for the build target; an empty array when none. */
	public static synchronized ILaunchParameter[] getAddedParameters(IAIRBasedProject project, String platformId,
			String buildTargetName, ILaunchParameter.ParameterType type)
	{
		return get(s_added, key(project, platformId, buildTargetName, type));
	}

	private static String key(IActionScriptProject project, String platformId, String buildTargetName,
			ILaunchParameter.ParameterType type)
	{
		return project.getProject().getName() + '/' + platformId + '/' + buildTargetName + '/' + type;
	}

	private static void put(Map<String, List<ILaunchParameter>> map, String key, List<ILaunchParameter> parameters)
	{
		if (parameters == null)
			return;
		List<ILaunchParameter> list = map.computeIfAbsent(key, k -> new ArrayList<ILaunchParameter>());
		for (ILaunchParameter parameter : parameters)
		{
			list.removeIf(p -> p.getName().equals(parameter.getName()));
			list.add(parameter);
		}
	}

	private static ILaunchParameter[] get(Map<String, List<ILaunchParameter>> map, String key)
	{
		List<ILaunchParameter> list = map.get(key);
		return list == null ? new ILaunchParameter[0] : list.toArray(new ILaunchParameter[list.size()]);
	}

	/** The name of the platform's current build target in the project's settings; null when there is none. */
	public static synchronized String getCurrentBuildTargetName(IActionScriptProject project, String platformId)
	{
		IActionScriptProjectSettings settings = project.getProjectSettings();
		if (!(settings instanceof com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings))
			return null;
		IActionScriptBuildTargetSettings target = ((com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings) settings).getCurrentBuildTargetSettings(platformId);
		return target == null ? null : ((com.adobe.flexbuilder.project.actionscript.internal.ActionScriptBuildTargetSettings) target).getBuildTargetName();
	}
}
