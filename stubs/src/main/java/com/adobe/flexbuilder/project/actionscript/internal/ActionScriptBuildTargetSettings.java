package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the IDE's project model: the settings of one build target (platform entry) of a
 * project. Plain values: it keeps what callers set (string settings by name, extra persisted tags).
 */
public class ActionScriptBuildTargetSettings implements IActionScriptBuildTargetSettings
{
	private final Map<String, String> stringSettings = new HashMap<String, String>();

	private final List<TagSetting> tags = new ArrayList<TagSetting>();

	private boolean currentBuildTarget;

	private IPath outputSubfolderPath;

	public ActionScriptBuildTargetSettings(String platformId, String buildTargetName, String currentBuildTarget)
	{
		stringSettings.put("platformId", platformId); //$NON-NLS-1$
		stringSettings.put("buildTargetName", buildTargetName); //$NON-NLS-1$
		this.currentBuildTarget = buildTargetName != null && buildTargetName.equals(currentBuildTarget);
	}

	public ActionScriptBuildTargetSettings(ActionScriptBuildTargetSettings other)
	{
		stringSettings.putAll(other.stringSettings);
		tags.addAll(other.tags);
		currentBuildTarget = other.currentBuildTarget;
		outputSubfolderPath = other.outputSubfolderPath;
	}

	public ActionScriptBuildTargetSettings createClone()
	{
		return new ActionScriptBuildTargetSettings(this);
	}

	/** The value of a string setting by name; null when unset. */
	public String getStringSetting(String name)
	{
		return stringSettings.get(name);
	}

	public String getPlatformId()
	{
		return stringSettings.get("platformId"); //$NON-NLS-1$
	}

	public String getBuildTargetName()
	{
		return stringSettings.get("buildTargetName"); //$NON-NLS-1$
	}

	public void setBuildTaretName(String buildTargetName)
	{
		stringSettings.put("buildTargetName", buildTargetName); //$NON-NLS-1$
	}

	public boolean isCurrentBuildTarget()
	{
		return currentBuildTarget;
	}

	public void setIsCurrentBuildTarget(boolean current)
	{
		currentBuildTarget = current;
	}

	public IPath getOutputSubfolderPath()
	{
		return outputSubfolderPath;
	}

	public void setOutputSubfolderPath(IPath path)
	{
		outputSubfolderPath = path;
	}

	/** Adds (or replaces, by name) a tag persisted with the target. */
	public void setTagSetting(TagSetting tag)
	{
		tags.removeIf(t -> t.name.equals(tag.name));
		tags.add(tag);
	}

	/** The tags persisted with the target. */
	public TagSetting[] getTags(boolean duringRead)
	{
		return tags.toArray(new TagSetting[0]);
	}

	/** Called once the project holding the target is loaded. */
	public void onProjectLoaded()
	{
	}

	@Override
	public IStatus validate()
	{
		return Status.OK_STATUS;
	}
}
