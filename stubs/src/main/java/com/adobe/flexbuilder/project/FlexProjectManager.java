package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.PathOrUri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.text.templates.TemplatePersistenceData;
import org.eclipse.text.templates.TemplateReaderWriter;

/**
 * Stand-in for the project model's manager of ActionScript and Flex projects. A project of a kind
 * contributed under stubs.projectFactories is made by that kind's factory (see IProjectFactory); any
 * other open workspace project counts as an ActionScript project: its source folder is its "src" folder if it has one,
 * else the project itself, its main application file the .as or .mxml file of the project's name in
 * that folder, and its SDK the default one (see FlexProjectCore).
 * <p>
 * New-file content (getFileTemplateContent) comes from the stand-in's own ActionScript file template:
 * a package declaration, the imports, the type declaration and the body, from the parameter table's
 * "com.adobe.flexbuilder.project.filetemplates.parameters.*" values; the new MXML file templates are
 * those of mxml-file-templates.xml beside this class.
 */
public class FlexProjectManager
{
	private static final String PARAMETER_PREFIX = "com.adobe.flexbuilder.project.filetemplates.parameters."; //$NON-NLS-1$

	/** The ActionScript file template: ${name} stands for the parameter PARAMETER_PREFIX + name. */
	private static final String ACTIONSCRIPT_TEMPLATE = "${package_declaration}\n" //$NON-NLS-1$
			+ "{\n" //$NON-NLS-1$
			+ "${import_declaration}\n" //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "${type_declaration}\n" //$NON-NLS-1$
			+ "{\n" //$NON-NLS-1$
			+ "${type_body}\n" //$NON-NLS-1$
			+ "}\n" //$NON-NLS-1$
			+ "}"; //$NON-NLS-1$

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}"); //$NON-NLS-1$

	/** The patterns of the new MXML file templates by template id; read on first use. */
	private static Map<String, String> fMXMLTemplates;

	private FlexProjectManager()
	{
	}

	/** The ActionScript project the resource belongs to; null for a closed project or no resource. */
	public static IActionScriptProject getActionScriptOrFlexProject(IResource resource)
	{
		if (resource == null || resource.getProject() == null || !resource.getProject().isOpen())
			return null;
		return lookUp(resource.getProject());
	}

	/**
	 * Makes the project of a kind from an open workspace project having the kind's nature; contributed
	 * under the extension point stubs.projectFactories (projectFactory: natureId, class) by the plug-in
	 * that owns the kind.
	 */
	public interface IProjectFactory
	{
		IActionScriptProject create(IProject project) throws CoreException;
	}

	/**
	 * The project of the first kind contributed under stubs.projectFactories whose nature the open
	 * project has; else the stand-in's own reading of it (ActionScriptProject.create).
	 */
	private static IActionScriptProject lookUp(IProject project)
	{
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("stubs.projectFactories")) //$NON-NLS-1$
		{
			try
			{
				String natureId = element.getAttribute("natureId"); //$NON-NLS-1$
				if (natureId != null && project.hasNature(natureId))
				{
					IProjectFactory factory = fFactories.get(element);
					if (factory == null)
						fFactories.put(element, factory = (IProjectFactory) element.createExecutableExtension("class")); //$NON-NLS-1$
					return factory.create(project);
				}
			}
			catch (CoreException e)
			{
				Platform.getLog(FlexProjectManager.class).log(e.getStatus());
			}
		}
		return ActionScriptProject.create(project);
	}

	/** The factories made so far, by their contribution (each is made on the first lookup of its kind). */
	private static final Map<IConfigurationElement, IProjectFactory> fFactories = new ConcurrentHashMap<IConfigurationElement, IProjectFactory>();

	/** The ActionScript project of that name; null if there is no open project of that name. */
	public static IActionScriptProject getActionScriptOrFlexProject(String projectName)
	{
		if (projectName == null || projectName.isEmpty())
			return null;
		return getActionScriptOrFlexProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	/** The ActionScript projects of the workspace: all open projects. */
	public static IActionScriptProject[] getActionScriptAndFlexProjects()
	{
		List<IActionScriptProject> result = new ArrayList<IActionScriptProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.isOpen())
				result.add(lookUp(project));
		}
		return result.toArray(new IActionScriptProject[result.size()]);
	}

	/**
	 * The content of a new file of the template of that id, for that project, its variables replaced
	 * with the parameter table's values (a missing one with nothing; a line of nothing but an empty
	 * import declaration is dropped). Every template id of ActionScript elements uses the
	 * stand-in's one ActionScript template; the MXML ones theirs (see fillMXMLTemplate).
	 */
	public static String getFileTemplateContent(String templateId, IActionScriptProject project,
			ActionScriptFileTemplatesParameterTable parameterTable)
	{
		String mxml = getMXMLTemplates().get(templateId);
		if (mxml != null)
			return fillMXMLTemplate(mxml, parameterTable);
		Matcher m = VARIABLE.matcher(ACTIONSCRIPT_TEMPLATE);
		StringBuilder out = new StringBuilder();
		while (m.find())
		{
			Object value = parameterTable == null ? null : parameterTable.getAttributeValue(PARAMETER_PREFIX + m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value.toString())); //$NON-NLS-1$
		}
		m.appendTail(out);
		return out.toString().replaceAll("\\{\\n\\n\\n", "{\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An MXML template's variables replaced with the parameter table's values, trimmed (a tag info
	 * gives its prefixed tag name): an empty value takes the blanks before it along, a line it leaves
	 * blank is dropped, and the later lines of a value of several lines get the indentation of its line.
	 */
	private static String fillMXMLTemplate(String pattern, ActionScriptFileTemplatesParameterTable parameterTable)
	{
		List<String> out = new ArrayList<String>();
		for (String line : pattern.split("\n", -1)) //$NON-NLS-1$
		{
			String indent = line.substring(0, line.length() - line.stripLeading().length());
			Matcher m = VARIABLE.matcher(line);
			StringBuilder filled = new StringBuilder();
			boolean variables = false;
			while (m.find())
			{
				variables = true;
				Object value = parameterTable == null ? null : parameterTable.getAttributeValue(PARAMETER_PREFIX + m.group(1));
				String text = value == null ? "" : value.toString().trim(); //$NON-NLS-1$
				m.appendReplacement(filled, ""); //$NON-NLS-1$
				if (text.isEmpty())
					filled.setLength(filled.toString().stripTrailing().length());
				filled.append(text.replaceAll("\\R", "\n" + indent)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			m.appendTail(filled);
			if (!variables || !filled.toString().isBlank())
				out.add(filled.toString());
		}
		return String.join("\n", out); //$NON-NLS-1$
	}

	private static synchronized Map<String, String> getMXMLTemplates()
	{
		if (fMXMLTemplates == null)
		{
			fMXMLTemplates = new HashMap<String, String>();
			try (InputStream in = FlexProjectManager.class.getResourceAsStream("mxml-file-templates.xml")) //$NON-NLS-1$
			{
				for (TemplatePersistenceData data : new TemplateReaderWriter().read(in, null))
					fMXMLTemplates.put(data.getId(), data.getTemplate().getPattern());
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return fMXMLTemplates;
	}

	/**
	 * Sets up the default Flex library of a new Flex project. The stand-in's projects take the
	 * framework from their SDK, so there is no library entry to add.
	 */
	public static void createFlexDefaultLib(IActionScriptProjectSettings settings, IFlexProject project, org.eclipse.core.runtime.IProgressMonitor monitor)
	{
	}

	/**
	 * The namespaces the root tag of a new MXML file of the project declares: for an SDK of version 4
	 * or later the MXML 2009 language, Spark and MX component namespaces; before, the MXML 2006 one.
	 */
	public static String[] getDefaultNamespaces(IActionScriptProject project)
	{
		IFlexSDK sdk = project == null ? null : project.getProjectSettings().getFlexSDK();
		if (sdk != null && sdk.getVersion() != null && sdk.getVersion().getMajor() >= 4)
			return new String[] { "http://ns.adobe.com/mxml/2009", "library://ns.adobe.com/flex/spark", "library://ns.adobe.com/flex/mx" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return new String[] { "http://www.adobe.com/2006/mxml" }; //$NON-NLS-1$
	}

	/**
	 * An open workspace project as an ActionScript project. Its application files are the main
	 * application and those of the ApplicationList; its outputs go to its "bin-debug" folder, where
	 * ProjectOutputBuilder writes them. It is an AIR project when its main application has an
	 * application descriptor beside it (App.mxml and App-app.xml).
	 */
	private static class ActionScriptProject implements IActionScriptProject, IActionScriptProjectSettings
	{
		private static final String OUTPUT_FOLDER = "bin-debug"; //$NON-NLS-1$

		protected final IProject fProject;

		ActionScriptProject(IProject project)
		{
			fProject = project;
		}

		static ActionScriptProject create(IProject project)
		{
			ActionScriptProject result = new ActionScriptProject(project);
			return result.useAIRConfig() ? new AIRProject(project) : result;
		}

		@Override
		public boolean isLaunchable()
		{
			return true;
		}

		@Override
		public IPath getMainSourceRelativePath(IFile file)
		{
			return file.getFullPath().makeRelativeTo(getMainSourceContainer().getFullPath());
		}

		/** Every application's main class is a Sprite (a Flex Application is one too). */
		@Override
		public String[] getApplicationRootClasses()
		{
			return new String[] { "flash.display.Sprite" }; //$NON-NLS-1$
		}

		@Override
		public String[] getLaunchableRootClasses()
		{
			return new String[] { "flash.display.Sprite" }; //$NON-NLS-1$
		}

		@Override
		public IContainer getOutputContainer()
		{
			return fProject.getFolder(OUTPUT_FOLDER);
		}

		@Override
		public IFile getOutputDebugSWFFile(IFile application)
		{
			return getOutputContainer().getFile(IPath.fromOSString(baseName(application) + ".swf")); //$NON-NLS-1$
		}

		@Override
		public IFile getOutputProfileSWFFile(IFile application)
		{
			return getOutputDebugSWFFile(application);
		}

		@Override
		public PathOrUri getDefaultLaunchURL(LaunchMode launchMode, IFile application, IPath outputFolder)
		{
			IPath folder = outputFolder != null ? outputFolder : getOutputContainer().getLocation();
			String name = baseName(application) + (useAIRConfig() ? "-app.xml" : ".html"); //$NON-NLS-1$ //$NON-NLS-2$
			return new PathOrUri(folder.append(name).toFile().toURI().toString());
		}

		/** The application's name without extension, e.g. "App" for src/App.mxml. */
		static String baseName(IFile application)
		{
			return application.getFullPath().removeFileExtension().lastSegment();
		}

		@Override
		public IProject getProject()
		{
			return fProject;
		}

		@Override
		public IActionScriptProjectSettings getProjectSettings()
		{
			return this;
		}

		@Override
		public String getProjectName()
		{
			return fProject.getName();
		}

		@Override
		public IPath getProjectLocation()
		{
			return fProject.getLocation();
		}

		@Override
		public String getFlexSDKName()
		{
			IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
			return sdk == null ? "" : sdk.getName(); //$NON-NLS-1$
		}

		@Override
		public IFlexSDK getFlexSDK()
		{
			return FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
		}

		/** No theme is set on a project. */
		@Override
		public IFlexTheme getFlexTheme()
		{
			return null;
		}

		@Override
		public boolean isSDK4MXOnlyProject()
		{
			return false;
		}

		@Override
		public boolean canChangeSDKConfig()
		{
			return true;
		}

		/** Whether the main application has its AIR application descriptor beside it. */
		@Override
		public boolean useAIRConfig()
		{
			IFile main = getMainApplication();
			return main != null && main.getParent().getFile(IPath.fromOSString(baseName(main) + "-app.xml")).exists(); //$NON-NLS-1$
		}

		@Override
		public boolean isFlex3CompatibilityMode()
		{
			return false;
		}

		@Override
		public boolean isLegacyCompilerDisabled()
		{
			return true;
		}

		/** A project read from the workspace alone has no build targets. */
		@Override
		public com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings getBuildTargetSettings(String platformId, String buildTargetName)
		{
			return null;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof ActionScriptProject && ((ActionScriptProject) o).fProject.equals(fProject);
		}

		@Override
		public int hashCode()
		{
			return fProject.hashCode();
		}
	}

	/** An ActionScript project whose applications run in AIR. */
	private static final class AIRProject extends ActionScriptProject implements IAIRBasedProject
	{
		AIRProject(IProject project)
		{
			super(project);
		}

		public org.eclipse.core.runtime.IPath makeSourceRelativePath(org.eclipse.core.resources.IFile file)
		{
			return file.getProjectRelativePath();
		}

		public org.eclipse.core.resources.IFile getLaunchApplicationXml(LaunchMode mode,
				org.eclipse.core.runtime.IPath application, org.eclipse.core.resources.IContainer outputContainer)
		{
			String name = application.removeFileExtension().lastSegment() + "-app.xml"; //$NON-NLS-1$
			return outputContainer.getFile(new org.eclipse.core.runtime.Path(name));
		}
	}
}
