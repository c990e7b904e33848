package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathOrUri;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the IDE's project model: an ActionScript project over a workspace project, with its
 * settings (the description) kept as set, and in the project's settings file
 * (ActionScriptProjectSettings.SETTINGS_FILE), from which a project made from its natures reads them.
 * Sources are in "src" (or the project itself), outputs in "bin-debug", as for the projects
 * FlexProjectManager reads.
 */
public class ActionScriptProject implements IActionScriptProject
{
	/** The nature of ActionScript projects. */
	public static final String NATURE_ID = "com.adobe.flexbuilder.project.actionscriptnature"; //$NON-NLS-1$

	private static final String OUTPUT_FOLDER = "bin-debug"; //$NON-NLS-1$

	/** The settings of the project; null until set. */
	protected ActionScriptProjectSettings description;

	private IProject project;

	/** Creates (or opens) the workspace project named by the settings and applies the settings. */
	public ActionScriptProject(IMutableActionScriptProjectSettings settings, boolean createMainApplication, IProgressMonitor monitor) throws CoreException
	{
		IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(settings.getProjectName());
		if (!eclipseProject.exists())
		{
			IProjectDescription eclipseDescription = ResourcesPlugin.getWorkspace().newProjectDescription(eclipseProject.getName());
			IPath location = settings.getProjectLocation();
			if (location != null && !ResourcesPlugin.getWorkspace().getRoot().getLocation().append(eclipseProject.getName()).equals(location))
				eclipseDescription.setLocation(location);
			eclipseProject.create(eclipseDescription, monitor);
		}
		init(settings, eclipseProject, monitor);
	}

	/** Makes the existing workspace project an ActionScript project with the settings. */
	public ActionScriptProject(IMutableActionScriptProjectSettings settings, IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		init(settings, eclipseProject, monitor);
	}

	/** The project of an existing nature; its settings are created afresh. */
	public ActionScriptProject(ActionScriptNature nature, IProgressMonitor monitor) throws CoreException
	{
		project = nature.getProject();
		description = createDescription();
	}

	private void init(IMutableActionScriptProjectSettings settings, IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		project = eclipseProject;
		if (!project.isOpen())
			project.open(monitor);
		addNatures(project, monitor);
		doSetProjectDescription((ActionScriptProjectSettings) settings, monitor);
	}

	/** Adds the nature id to the description, when it is not there yet. */
	public static void addNature(IProjectDescription description, String natureId)
	{
		String[] natures = description.getNatureIds();
		if (Arrays.asList(natures).contains(natureId))
			return;
		String[] newNatures = Arrays.copyOf(natures, natures.length + 1);
		newNatures[natures.length] = natureId;
		description.setNatureIds(newNatures);
	}

	/** Adds the natures of this kind of project; here the ActionScript nature. */
	protected void addNatures(IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		addNatureTo(eclipseProject, NATURE_ID, monitor);
	}

	/** Adds the nature to the workspace project, when it is not there yet. */
	protected static void addNatureTo(IProject eclipseProject, String natureId, IProgressMonitor monitor) throws CoreException
	{
		IProjectDescription eclipseDescription = eclipseProject.getDescription();
		if (Arrays.asList(eclipseDescription.getNatureIds()).contains(natureId))
			return;
		addNature(eclipseDescription, natureId);
		eclipseProject.setDescription(eclipseDescription, 0, monitor);
	}

	/** Creates the settings of this kind of project, for this project, with those its settings file keeps. */
	protected ActionScriptProjectSettings createDescription()
	{
		ActionScriptProjectSettings settings = justCreateDescription();
		IFile file = project.getFile(ActionScriptProjectSettings.SETTINGS_FILE);
		if (file.exists())
		{
			try (InputStream in = file.getContents(true))
			{
				settings.read(in);
			}
			catch (Exception e)
			{
				Platform.getLog(ActionScriptProject.class).error("Cannot read " + file.getFullPath(), e); //$NON-NLS-1$
			}
		}
		return settings;
	}

	/** Creates new settings of this kind of project. */
	protected ActionScriptProjectSettings justCreateDescription()
	{
		return new ActionScriptProjectSettings(getProject());
	}

	/** Applies the settings: they become the project's description, kept in its settings file. */
	protected void doSetProjectDescription(ActionScriptProjectSettings newSettings, IProgressMonitor monitor) throws CoreException
	{
		description = newSettings;
		IFile file = project.getFile(ActionScriptProjectSettings.SETTINGS_FILE);
		try
		{
			ByteArrayInputStream content = new ByteArrayInputStream(newSettings.write());
			if (file.exists())
				file.setContents(content, true, false, monitor);
			else
				file.create(content, true, monitor);
		}
		catch (CoreException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CoreException(Status.error("Cannot write " + file.getFullPath(), e)); //$NON-NLS-1$
		}
	}

	/** The file extensions the build leaves out of the output; a new, changeable set. */
	public Set<String> getBuildAutoExcludeExtensions(String platformId)
	{
		return new HashSet<String>();
	}

	/** The folder names the build leaves out of the output; a new, changeable set. */
	public Set<String> getBuildAutoExcludeFolders(String platformId)
	{
		return new HashSet<String>();
	}

	@Override
	public IProject getProject()
	{
		return project;
	}

	@Override
	public IActionScriptProjectSettings getProjectSettings()
	{
		return description;
	}

	@Override
	public boolean isSDK4MXOnlyProject()
	{
		return false;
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
		return project.getFolder(OUTPUT_FOLDER);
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
		boolean air = description != null && description.useAIRConfig();
		String name = baseName(application) + (air ? "-app.xml" : ".html"); //$NON-NLS-1$ //$NON-NLS-2$
		return new PathOrUri(folder.append(name).toFile().toURI().toString());
	}

	/** The application's name without extension, e.g. "App" for src/App.mxml. */
	protected static String baseName(IFile application)
	{
		return application.getFullPath().removeFileExtension().lastSegment();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ActionScriptProject && ((ActionScriptProject) o).project.equals(project);
	}

	@Override
	public int hashCode()
	{
		return project.hashCode();
	}
}
