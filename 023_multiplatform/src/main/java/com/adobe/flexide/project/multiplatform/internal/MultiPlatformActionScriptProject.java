/*
 * Defines the multi-platform ActionScript project on top of the AIR ActionScript project, with its
 * own settings type, project type, config name and SDK filter. When natures are added it installs
 * its own and the core multi-platform natures before the parent's and keeps the
 * MultiPlatformNature, which later serves as the lock for cloning settings. The build exclusion
 * lists, descriptor creation and descriptor validation each loop over the platforms known to
 * MultiPlatformManager, so every registered platform can add exclusions and descriptor nodes, and
 * enabled IPlatform3 platforms validate the descriptor.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform3;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MultiPlatformActionScriptProject extends ApolloActionScriptProject implements IMultiPlatformActionScriptProject {

	static {
		// make sure this project uses the ApolloItemBuilder
		BuilderFactory.register(MultiPlatformActionScriptProject.class, "com.adobe.flexbuilder.multisdk.apollo.build.ApolloItemBuilder");
	}
	
	/**
	 * Returned by getProjectType.
	 */
	public static final String PROJECT_TYPE = "multiplatform-as";

	public MultiPlatformActionScriptProject(
			IMutableMultiPlatformActionScriptProjectSettings projectSettings,
			boolean createMainApplication, IProgressMonitor monitor) throws CoreException {
		super(projectSettings, createMainApplication, monitor);
	}

	public MultiPlatformActionScriptProject(
			IMutableMultiPlatformActionScriptProjectSettings projectSettings,
			IProject eclipseProj, IProgressMonitor monitor) throws CoreException {
		super(projectSettings, eclipseProj, monitor);
	}

	/**
	 * Takes the multi-platform nature directly, so the nature field is set without addNatures
	 * running.
	 */
	public MultiPlatformActionScriptProject(ActionScriptNature nature, ApolloNature apolloNature, MultiPlatformNature nature2,
			IProgressMonitor monitor) throws CoreException {
		super(nature, apolloNature, monitor);
		this.nature = nature2;
	}

	/**
	 * Order matters: this project's nature, then the core multi-platform natures, then fetching
	 * MultiPlatformNature into the field, then the parent's natures.
	 */
	@Override
	protected void addNatures(IProject project, IProgressMonitor monitor)
			throws CoreException {
		// If the multi-platform ActionScript nature is not added already, add it now.
		String natureName = "com.adobe.flexide.project.multiplatform.multiplatformasnature";
		if (!project.hasNature (natureName))
		{
			IProjectDescription eclipseProjDescr = project.getDescription();
			ActionScriptProject.addNature(eclipseProjDescr, natureName);
			// With a monitor, setting the description counts as 3 of its work units; with none,
			// null is passed on.
			project.setDescription(eclipseProjDescr, 0, (monitor == null ? null :
					new SubProgressMonitor (monitor, 3)));
		}
		
		MultiPlatformProjectCore.addNatures(project, monitor);
		
		// The field must be set before getMultiPlatformProjectSettingsClone is called, because
		// that method synchronizes on it.
		nature = (MultiPlatformNature)project.getNature("com.adobe.flexide.project.multiplatform.multiplatformnature");

		super.addNatures(project, monitor);		
	}
	
	/**
	 * Supplies the settings type that doSetProjectDescription below requires.
	 */
	protected ActionScriptProjectSettings justCreateDescription()
	{
		return new MultiPlatformActionScriptProjectSettings(this.getProject());
	}
	
	public IMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettings()
	{
		// Returns the settings object itself, not a copy, and may return null when no description
		// is set yet, as validateAppXML allows for.
		return (IMultiPlatformActionScriptProjectSettings) this.description;
	}

	public IMutableMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettingsClone() {
		// synchronized on a null field throws NullPointerException, so nature must have been set
		// by the nature constructor or by addNatures.
		synchronized (nature) {
			if (this.description == null)
			{
				return null;
			}
			
			return (IMutableMultiPlatformActionScriptProjectSettings)this.description.createClone();
		}
	}
	
	/**
	 * Settings made for another project type are rejected before the parent applies them.
	 */
	protected void doSetProjectDescription(ActionScriptProjectSettings newSettings, IProgressMonitor monitor) throws CoreException
	{
		if( ! (newSettings instanceof MultiPlatformActionScriptProjectSettings ))
		{
			throw new IllegalArgumentException("Cannot apply settings from a different project type");
		}
		super.doSetProjectDescription(newSettings, monitor);
	}

	public String getProjectType()
	{
		return PROJECT_TYPE;
	}

	public String getConfigName() {
		return "airmobile";
	}

	public boolean isSDK4MXOnlyProject() {
		return false;
	}

	public boolean isDesktopProject() {
		return false;
	}

	public IFlexSDKFilter getFlexSDKFilter() {
		return MultiPlatformProjectCore.MULTI_PLATFORM_SDK_FILTER;
	}
	
    /**
     * platformId reaches only the parent's call; the set the parent returns is extended in place
     * with every registered platform's extensions and returned.
     */
    @Override
    public Set<String> getBuildAutoExcludeExtensions(String platformId)
    {
        Set<String> extensions = super.getBuildAutoExcludeExtensions(platformId);
        
    	for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
    	{
    		extensions.addAll(platform.getBuildAutoExcludeExtensions());
    	}
        
        return extensions;
    }

    @Override
    public Set<String> getBuildAutoExcludeFolders(String platformId)
    {
    	// A null set from the parent is replaced by an empty one, and platforms that return null
    	// folder sets are skipped.
    	Set<String> folderNames = super.getBuildAutoExcludeFolders(platformId);
		if(folderNames == null)
		{
			folderNames = new HashSet<String>();
		}

		// folders from the platforms
    	for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
    	{
    		Set<String> platformFolderNames = platform.getBuildAutoExcludeFolders();
    		if (platformFolderNames != null)
    		{
    			folderNames.addAll(platformFolderNames);
    		}
    	}
		
		return folderNames;
    }
    
	@Override
	public void onApplicationDescriptorCreation(
			IApplicationXMLModelWriter appXmlModelWriter) {
        // let each platform add its own nodes
        super.onApplicationDescriptorCreation( appXmlModelWriter );
        // Runs after the parent has written its nodes; each platform gets its permissions list
        // from the plugin and its default additional settings data.
        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
        {
        	List<IPlatformPermissions> permissions = MultiPlatformPlugin.getDefault().getPlatformPermissions(platform.getPlatformId());
        	platform.onApplicationDescriptorCreation(this, appXmlModelWriter, permissions, platform.getDefaultAdditionalSettingsData());
        }
	}
	
	private MultiPlatformNature nature;

	public void validateAppXML(IFile application, IApolloXMLBuilderContext2 context)
	{
		IMultiPlatformActionScriptProjectSettings settings = getMultiPlatformProjectSettings();
		
		// Nothing is validated without multi-platform settings.
		if(settings == null)
		{
			return;
		}

		// each enabled platform validates the application descriptor
    	for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
    	{
			// Target settings are looked up by each platform's id.
			IApolloBuildTargetSettings buildTargetSettings =
					(IApolloBuildTargetSettings)settings.getCurrentBuildTargetSettings(platform.getPlatformId());
			
			// A null or non-multi-platform target fails this instanceof test, so that platform is
			// skipped.
			if(!(buildTargetSettings instanceof IMultiPlatformBuildTargetSettings))
			{
				continue;
			}
			
			IMultiPlatformBuildTargetSettings target = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
    		// Only enabled targets whose platform implements IPlatform3 validate the descriptor.
    		if (target.getEnabled() && platform instanceof IPlatform3)
    		{
    			((IPlatform3)platform).validateAppXml(this, application, context);
    		}
		}
	}
}
