package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the project model's manager of ActionScript and Flex projects. Every open workspace
 * project counts as an ActionScript project: its source folder is its "src" folder if it has one,
 * else the project itself, its main application file the .as or .mxml file of the project's name in
 * that folder, and its SDK the default one (see FlexProjectCore).
 * <p>
 * New-file content (getFileTemplateContent) comes from the stand-in's own ActionScript file template:
 * a package declaration, the imports, the type declaration and the body, from the parameter table's
 * "com.adobe.flexbuilder.project.filetemplates.parameters.*" values.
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

	private FlexProjectManager()
	{
	}

	/** The ActionScript project the resource belongs to; null for a closed project or no resource. */
	public static IActionScriptProject getActionScriptOrFlexProject(IResource resource)
	{
		if (resource == null || resource.getProject() == null || !resource.getProject().isOpen())
			return null;
		return new ActionScriptProject(resource.getProject());
	}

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
				result.add(new ActionScriptProject(project));
		}
		return result.toArray(new IActionScriptProject[result.size()]);
	}

	/**
	 * The content of a new file of the template of that id, for that project, its variables replaced
	 * with the parameter table's values (a missing one with nothing; a line of nothing but an empty
	 * import declaration is dropped). Every template id of ActionScript elements uses the
	 * stand-in's one ActionScript template.
	 */
	public static String getFileTemplateContent(String templateId, IActionScriptProject project,
			ActionScriptFileTemplatesParameterTable parameterTable)
	{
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

	/** An open workspace project as an ActionScript project. */
	private static final class ActionScriptProject implements IActionScriptProject, IActionScriptProjectSettings
	{
		private final IProject fProject;

		ActionScriptProject(IProject project)
		{
			fProject = project;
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
		public IContainer getMainSourceContainer()
		{
			IFolder src = fProject.getFolder("src"); //$NON-NLS-1$
			return src.exists() ? src : fProject;
		}

		@Override
		public IContainer[] getSourceContainers()
		{
			return new IContainer[] { getMainSourceContainer() };
		}

		@Override
		public IFile getMainApplication()
		{
			IContainer source = getMainSourceContainer();
			for (String extension : new String[] { ".mxml", ".as" }) //$NON-NLS-1$ //$NON-NLS-2$
			{
				IFile file = source.getFile(IPath.fromOSString(fProject.getName() + extension));
				if (file.exists())
					return file;
			}
			return null;
		}

		/** The main application file, or none. */
		@Override
		public IFile[] getApplicationFiles()
		{
			IFile main = getMainApplication();
			return main == null ? new IFile[0] : new IFile[] { main };
		}

		@Override
		public IResource resolveSourcePath(String sourceRelativePath)
		{
			IResource resource = getMainSourceContainer().findMember(sourceRelativePath);
			return resource != null && resource.exists() ? resource : null;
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

		@Override
		public boolean useAIRConfig()
		{
			return false;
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
}
