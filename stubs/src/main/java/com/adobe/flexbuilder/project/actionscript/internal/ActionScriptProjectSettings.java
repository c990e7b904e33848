package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the IDE's project model: the settings of an ActionScript project. Plain values: it
 * keeps what callers set, and holds the project's build targets (one or more per platform). A project
 * keeps them in its file SETTINGS_FILE (write, read).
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
	// Kept in the project
	//--------------------------------------------------------------------------

	/** The project's file that keeps its settings (see write and read). */
	public static final String SETTINGS_FILE = ".actionScriptProperties"; //$NON-NLS-1$

	/**
	 * The settings as XML: the SDK and the flags as attributes of the root, and each build target as
	 * a buildTarget element with its string settings, whether it is the current one, its output
	 * subfolder and its persisted tags (getTags: a container tag as an element of that name, its
	 * settings as attributes).
	 */
	public byte[] write() throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("actionScriptProperties"); //$NON-NLS-1$
		document.appendChild(root);
		if (flexSDKName != null)
			root.setAttribute("flexSDK", flexSDKName); //$NON-NLS-1$
		root.setAttribute("useFlashSDK", String.valueOf(useFlashSDK)); //$NON-NLS-1$
		root.setAttribute("useAIRConfig", String.valueOf(useAIRConfig)); //$NON-NLS-1$
		root.setAttribute("flex3CompatibilityMode", String.valueOf(flex3CompatibilityMode)); //$NON-NLS-1$
		root.setAttribute("disableLegacyCompiler", String.valueOf(disableLegacyCompiler)); //$NON-NLS-1$
		for (ActionScriptBuildTargetSettings target : buildTargets.buildTargetsMap.values())
		{
			Element element = document.createElement("buildTarget"); //$NON-NLS-1$
			root.appendChild(element);
			element.setAttribute("platformId", target.getPlatformId()); //$NON-NLS-1$
			element.setAttribute("buildTargetName", target.getBuildTargetName()); //$NON-NLS-1$
			element.setAttribute("current", String.valueOf(target.isCurrentBuildTarget())); //$NON-NLS-1$
			if (target.getOutputSubfolderPath() != null)
				element.setAttribute("outputSubfolder", target.getOutputSubfolderPath().toPortableString()); //$NON-NLS-1$
			for (TagSetting tag : target.getTags(false))
				writeTag(element, tag);
			target.writeSettings(element);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		return out.toByteArray();
	}

	private static void writeTag(Element parent, TagSetting tag)
	{
		if (!(tag instanceof ContainerTag))
			return;
		ContainerTag container = (ContainerTag) tag;
		Element element = parent.getOwnerDocument().createElement(tag.name);
		parent.appendChild(element);
		for (AttrSetting attribute : container.attributes)
		{
			String value = attribute instanceof StringSetting ? ((StringSetting) attribute).value
					: attribute instanceof BoolSetting ? String.valueOf(((BoolSetting) attribute).value)
					: attribute instanceof IntSetting ? String.valueOf(((IntSetting) attribute).value) : null;
			if (value != null)
				element.setAttribute(attribute.name, value);
		}
		for (TagSetting child : container.children)
			writeTag(element, child);
	}

	/**
	 * Reads settings written by write into these: the SDK and flags, and the build targets, each made
	 * through createBuildTargetSettings and then given the values read (its tags through
	 * getTags(true)); then onLoaded.
	 */
	public void read(InputStream in) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		flexSDKName = root.hasAttribute("flexSDK") ? root.getAttribute("flexSDK") : null; //$NON-NLS-1$ //$NON-NLS-2$
		useFlashSDK = Boolean.parseBoolean(root.getAttribute("useFlashSDK")); //$NON-NLS-1$
		useAIRConfig = Boolean.parseBoolean(root.getAttribute("useAIRConfig")); //$NON-NLS-1$
		flex3CompatibilityMode = Boolean.parseBoolean(root.getAttribute("flex3CompatibilityMode")); //$NON-NLS-1$
		disableLegacyCompiler = Boolean.parseBoolean(root.getAttribute("disableLegacyCompiler")); //$NON-NLS-1$
		buildTargets.buildTargetsMap.clear();
		NodeList elements = root.getElementsByTagName("buildTarget"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength(); i++)
		{
			Element element = (Element) elements.item(i);
			String name = element.getAttribute("buildTargetName"); //$NON-NLS-1$
			ActionScriptBuildTargetSettings target = createBuildTargetSettings(element.getAttribute("platformId"), name, name); //$NON-NLS-1$
			target.setIsCurrentBuildTarget(Boolean.parseBoolean(element.getAttribute("current"))); //$NON-NLS-1$
			if (element.hasAttribute("outputSubfolder")) //$NON-NLS-1$
				target.setOutputSubfolderPath(IPath.fromPortableString(element.getAttribute("outputSubfolder"))); //$NON-NLS-1$
			for (TagSetting tag : target.getTags(true))
				readTag(element, tag);
			target.readSettings(element);
			setBuildTargetSettings(target);
		}
		onLoaded();
	}

	private static void readTag(Element parent, TagSetting tag)
	{
		if (!(tag instanceof ContainerTag))
			return;
		ContainerTag container = (ContainerTag) tag;
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element) || !tag.name.equals(node.getNodeName()))
				continue;
			Element element = (Element) node;
			for (AttrSetting attribute : container.attributes)
			{
				if (!element.hasAttribute(attribute.name))
					continue;
				String value = element.getAttribute(attribute.name);
				if (attribute instanceof StringSetting)
					((StringSetting) attribute).value = value;
				else if (attribute instanceof BoolSetting)
					((BoolSetting) attribute).value = Boolean.parseBoolean(value);
				else if (attribute instanceof IntSetting)
					((IntSetting) attribute).value = Integer.parseInt(value);
			}
			for (TagSetting child : container.children)
				readTag(element, child);
			return;
		}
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
