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

	private final Map<String, IPath> pathSettings = new HashMap<String, IPath>();

	private final Map<String, Integer> intSettings = new HashMap<String, Integer>();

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
		pathSettings.putAll(other.pathSettings);
		intSettings.putAll(other.intSettings);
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

	public void setStringSetting(String name, String value)
	{
		stringSettings.put(name, value);
	}

	/** The value of a path setting by name; null when unset. */
	public IPath getPathSetting(String name)
	{
		return pathSettings.get(name);
	}

	public void setPathSetting(String name, IPath value)
	{
		pathSettings.put(name, value);
	}

	/** The value of an int setting by name; 0 when unset. */
	public Integer getIntSetting(String name)
	{
		Integer value = intSettings.get(name);
		return value == null ? Integer.valueOf(0) : value;
	}

	public void setIntSetting(String name, int value)
	{
		intSettings.put(name, Integer.valueOf(value));
	}

	/** The signing certificate (a path setting); null when unset. */
	public IPath getCertificatePath()
	{
		return getPathSetting("certificate"); //$NON-NLS-1$
	}

	public void setCertificatePath(IPath certificate)
	{
		setPathSetting("certificate", certificate); //$NON-NLS-1$
	}

	/** Names the target, as settings written before targets had names are given theirs. */
	public void updateTopLevelBuildTargetDetails(String platformId, String buildTargetName)
	{
		stringSettings.put("platformId", platformId); //$NON-NLS-1$
		stringSettings.put("buildTargetName", buildTargetName); //$NON-NLS-1$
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

	/**
	 * Writes the settings kept by name (but the platform and the name, which the element has) as
	 * children &lt;setting kind="string|path|int" name="..." value="..."/&gt; of the target's element.
	 */
	public void writeSettings(org.w3c.dom.Element element)
	{
		for (Map.Entry<String, String> e : stringSettings.entrySet())
		{
			if (e.getValue() != null && !e.getKey().equals("platformId") && !e.getKey().equals("buildTargetName")) //$NON-NLS-1$ //$NON-NLS-2$
				writeSetting(element, "string", e.getKey(), e.getValue()); //$NON-NLS-1$
		}
		for (Map.Entry<String, IPath> e : pathSettings.entrySet())
		{
			if (e.getValue() != null)
				writeSetting(element, "path", e.getKey(), e.getValue().toPortableString()); //$NON-NLS-1$
		}
		for (Map.Entry<String, Integer> e : intSettings.entrySet())
			writeSetting(element, "int", e.getKey(), e.getValue().toString()); //$NON-NLS-1$
	}

	private static void writeSetting(org.w3c.dom.Element element, String kind, String name, String value)
	{
		org.w3c.dom.Element setting = element.getOwnerDocument().createElement("setting"); //$NON-NLS-1$
		setting.setAttribute("kind", kind); //$NON-NLS-1$
		setting.setAttribute("name", name); //$NON-NLS-1$
		setting.setAttribute("value", value); //$NON-NLS-1$
		element.appendChild(setting);
	}

	/** Reads the settings writeSettings wrote in the target's element. */
	public void readSettings(org.w3c.dom.Element element)
	{
		for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof org.w3c.dom.Element) || !"setting".equals(node.getNodeName())) //$NON-NLS-1$
				continue;
			org.w3c.dom.Element setting = (org.w3c.dom.Element) node;
			String name = setting.getAttribute("name"), value = setting.getAttribute("value"); //$NON-NLS-1$ //$NON-NLS-2$
			switch (setting.getAttribute("kind")) //$NON-NLS-1$
			{
				case "string": //$NON-NLS-1$
					stringSettings.put(name, value);
					break;
				case "path": //$NON-NLS-1$
					pathSettings.put(name, IPath.fromPortableString(value));
					break;
				case "int": //$NON-NLS-1$
					intSettings.put(name, Integer.valueOf(value));
					break;
				default:
			}
		}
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
