package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the IDE's project model: the settings of an ActionScript project. Plain values: it
 * keeps what callers set, and holds the project's build targets (one or more per platform).
 */
public class ActionScriptProjectSettings implements IMutableActionScriptProjectSettings
{
	/** The build targets, keyed by "platformId/buildTargetName" in the order they were added. */
	protected static class BuildTargets
	{
		public final Map<String, ActionScriptBuildTargetSettings> buildTargetsMap = new LinkedHashMap<String, ActionScriptBuildTargetSettings>();
	}

	protected BuildTargets buildTargets = new BuildTargets();

	private String projectName;
	private IPath projectLocation;
	private String flexSDKName;
	private boolean useFlashSDK;
	private boolean useAIRConfig;
	private boolean flex3CompatibilityMode;
	private boolean disableLegacyCompiler;

	public ActionScriptProjectSettings(String projectName, IPath projectLocation)
	{
		this.projectName = projectName;
		this.projectLocation = projectLocation;
	}

	public ActionScriptProjectSettings(IProject project)
	{
		this(project.getName(), project.getLocation());
	}

	public ActionScriptProjectSettings(ActionScriptProjectSettings other)
	{
		projectName = other.projectName;
		projectLocation = other.projectLocation;
		flexSDKName = other.flexSDKName;
		useFlashSDK = other.useFlashSDK;
		useAIRConfig = other.useAIRConfig;
		flex3CompatibilityMode = other.flex3CompatibilityMode;
		disableLegacyCompiler = other.disableLegacyCompiler;
		for (Map.Entry<String, ActionScriptBuildTargetSettings> e : other.buildTargets.buildTargetsMap.entrySet())
			buildTargets.buildTargetsMap.put(e.getKey(), e.getValue().createClone());
	}

	/** A copy of these settings. */
	public ActionScriptProjectSettings createClone()
	{
		return new ActionScriptProjectSettings(this);
	}

	/** Called once the settings are loaded or made for a new project: tells the build targets. */
	public void onLoaded()
	{
		for (ActionScriptBuildTargetSettings target : buildTargets.buildTargetsMap.values())
			target.onProjectLoaded();
	}

	//--------------------------------------------------------------------------
	// Build targets
	//--------------------------------------------------------------------------

	private static String key(String platformId, String buildTargetName)
	{
		return platformId + "/" + buildTargetName; //$NON-NLS-1$
	}

	/** Whether the project keeps build targets. */
	protected boolean isBuildTargetsEnabled()
	{
		return false;
	}

	/** Makes a build target; subclasses make their own kind. */
	protected ActionScriptBuildTargetSettings createBuildTargetSettings(String platformId, String buildTargetName, String standardBuildTargetName)
	{
		return new ActionScriptBuildTargetSettings(platformId, buildTargetName, standardBuildTargetName);
	}

	/** The build target of the platform with that name, made (through createBuildTargetSettings) and kept when missing. */
	public ActionScriptBuildTargetSettings getOrCreateBuildTargetSettings(String platformId, String buildTargetName)
	{
		return buildTargets.buildTargetsMap.computeIfAbsent(key(platformId, buildTargetName),
			k -> createBuildTargetSettings(platformId, buildTargetName, buildTargetName));
	}

	/** Adds (or replaces) a build target. */
	public void setBuildTargetSettings(ActionScriptBuildTargetSettings target)
	{
		buildTargets.buildTargetsMap.put(key(target.getPlatformId(), target.getBuildTargetName()), target);
	}

	public IActionScriptBuildTargetSettings getBuildTargetSettings(String platformId, String buildTargetName)
	{
		return buildTargets.buildTargetsMap.get(key(platformId, buildTargetName));
	}

	public IActionScriptBuildTargetSettings getCurrentBuildTargetSettings(String platformId)
	{
		IActionScriptBuildTargetSettings first = null;
		for (ActionScriptBuildTargetSettings target : buildTargets.buildTargetsMap.values())
		{
			if (!platformId.equals(target.getPlatformId()))
				continue;
			if (target.isCurrentBuildTarget())
				return target;
			if (first == null)
				first = target;
		}
		return first;
	}

	public IActionScriptBuildTargetSettings[] getAllBuildTargetSettings(String platformId)
	{
		List<IActionScriptBuildTargetSettings> result = new ArrayList<IActionScriptBuildTargetSettings>();
		for (ActionScriptBuildTargetSettings target : buildTargets.buildTargetsMap.values())
			if (platformId.equals(target.getPlatformId()))
				result.add(target);
		return result.toArray(new IActionScriptBuildTargetSettings[0]);
	}

	public void removeBuildTarget(String platformId, String buildTargetName)
	{
		buildTargets.buildTargetsMap.remove(key(platformId, buildTargetName));
	}

	public void removeAllBuildTargets(String platformId)
	{
		buildTargets.buildTargetsMap.values().removeIf(target -> platformId.equals(target.getPlatformId()));
	}

	//--------------------------------------------------------------------------
	// SDK and libraries
	//--------------------------------------------------------------------------

	/** The Flex configuration file the compiler reads. */
	public String getFlexConfigPath()
	{
		return "${PROJECT_FRAMEWORKS}/flex-config.xml"; //$NON-NLS-1$
	}

	/** SDK libraries kept off the project's library path. */
	protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
	{
		return new IClassPathEntry[0];
	}

	/** The library path entries the tools (code model) add; subclasses append to the list. */
	protected List<IClassPathEntry> computeToolingLibraryPathInternal()
	{
		return new ArrayList<IClassPathEntry>();
	}

	public IStatus validate()
	{
		return validate(false);
	}

	/** Checks the settings: the project needs a name and an SDK. */
	public IStatus validate(boolean isProjectCreation)
	{
		if (projectName == null || projectName.isEmpty())
			return new Status(IStatus.ERROR, "stubs", "The project has no name."); //$NON-NLS-1$ //$NON-NLS-2$
		return validateFlexSDK();
	}

	/** Checks that the project's SDK is installed. */
	public IStatus validateFlexSDK()
	{
		if (getFlexSDK() == null)
			return new Status(IStatus.ERROR, "stubs", "No SDK is installed for the project."); //$NON-NLS-1$ //$NON-NLS-2$
		return Status.OK_STATUS;
	}

	//--------------------------------------------------------------------------
	// IMutableActionScriptProjectSettings
	//--------------------------------------------------------------------------

	@Override
	public String getProjectName()
	{
		return projectName;
	}

	@Override
	public IPath getProjectLocation()
	{
		return projectLocation;
	}

	@Override
	public String getFlexSDKName()
	{
		return flexSDKName;
	}

	@Override
	public void setFlexSDKName(String flexSDKName)
	{
		this.flexSDKName = flexSDKName;
	}

	public boolean getUseFlashSDK()
	{
		return useFlashSDK;
	}

	@Override
	public void setUseFlashSDK(boolean useFlashSDK)
	{
		this.useFlashSDK = useFlashSDK;
	}

	@Override
	public boolean canChangeSDKConfig()
	{
		return true;
	}

	@Override
	public boolean useAIRConfig()
	{
		return useAIRConfig;
	}

	@Override
	public void setUseAIRConfig(boolean useAIRConfig)
	{
		this.useAIRConfig = useAIRConfig;
	}

	@Override
	public boolean isFlex3CompatibilityMode()
	{
		return flex3CompatibilityMode;
	}

	@Override
	public void setFlex3CompatibilityMode(boolean flex3CompatibilityMode)
	{
		this.flex3CompatibilityMode = flex3CompatibilityMode;
	}

	@Override
	public boolean isLegacyCompilerDisabled()
	{
		return disableLegacyCompiler;
	}

	@Override
	public void setDisableLegacyCompiler(boolean disableLegacyCompiler)
	{
		this.disableLegacyCompiler = disableLegacyCompiler;
	}

	/** The SDK of that name, or else the workspace default (Flash or Flex, as set). */
	@Override
	public IFlexSDK getFlexSDK()
	{
		var preferences = FlexProjectCore.getDefault().getFlexSDKPreferences();
		IFlexSDK sdk = flexSDKName == null ? null : preferences.getItem(flexSDKName);
		if (sdk != null)
			return sdk;
		return useFlashSDK ? preferences.getDefaultFlashSDK() : preferences.getDefaultFlexSDK();
	}

	@Override
	public IFlexTheme getFlexTheme()
	{
		return null;
	}
}
