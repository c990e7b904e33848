package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.internal.FlexNature;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's project model: an AIR ActionScript project: an ActionScript project with the AIR nature, whose application descriptors (App-app.xml) are written beside the outputs.
 */
public class ApolloActionScriptProject extends ActionScriptProject implements IAIRBasedProject, com.adobe.flexbuilder.project.air.IApolloProject
{
	public ApolloActionScriptProject(IMutableActionScriptProjectSettings settings, boolean createMainApplication, IProgressMonitor monitor) throws CoreException
	{
		super(settings, createMainApplication, monitor);
	}

	public ApolloActionScriptProject(IMutableActionScriptProjectSettings settings, IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		super(settings, eclipseProject, monitor);
	}

	public ApolloActionScriptProject(ActionScriptNature nature, ApolloNature apolloNature, IProgressMonitor monitor) throws CoreException
	{
		super(nature, monitor);
	}

	/** Adds the AIR nature, then those of an ActionScript project. */
	@Override
	protected void addNatures(IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		addNatureTo(eclipseProject, AIRBasedProjectDelegate.APOLLO_NATURE_ID, monitor);
		super.addNatures(eclipseProject, monitor);
	}

	@Override
	protected ActionScriptProjectSettings justCreateDescription()
	{
		return new ApolloActionScriptProjectSettings(getProject());
	}

	@Override
	public IPath makeSourceRelativePath(IFile file)
	{
		return getMainSourceRelativePath(file);
	}

	/** The descriptor beside the application's output: App.mxml gives App-app.xml in the output container. */
	@Override
	public IFile getLaunchApplicationXml(LaunchMode mode, IPath application, IContainer outputContainer)
	{
		IContainer container = outputContainer != null ? outputContainer : getOutputContainer();
		return container.getFile(application.removeLastSegments(1).append(application.removeFileExtension().lastSegment() + "-app.xml")); //$NON-NLS-1$
	}

	/** Called when the application descriptor is created; an AIR project adds nothing of its own. */
	public void onApplicationDescriptorCreation(IApplicationXMLModelWriter appXmlModelWriter)
	{
	}
}
