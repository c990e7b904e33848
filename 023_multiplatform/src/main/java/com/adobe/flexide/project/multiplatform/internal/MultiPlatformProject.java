/*
 * Project model for multi-platform projects, built on the AIR project. It adds the multi-platform
 * nature, accepts only MultiPlatformProjectSettings as its description, fixes the project type and
 * the airmobile config, and uses the core's SDK filter. Build exclusions and application
 * descriptor creation are merged across every platform the manager registers. App XML validation
 * goes only to platforms whose current build target is enabled. The nature object is also the lock
 * for cloning the settings, so addNatures or the nature-taking constructor must set it before a
 * clone is requested.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.internal.FlexNature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform3;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MultiPlatformProject extends ApolloProject implements IMultiPlatformProject
{
	static
	{
		// Runs once when the class is loaded, mapping this project class to its item builder by
		// class name before any instance exists.
		BuilderFactory.register(MultiPlatformProject.class, "com.adobe.flexbuilder.multisdk.apollo.build.ApolloItemBuilder");
	}

	/** reusable project type "multiplatform" */
	public static final String PROJECT_TYPE = "multiplatform";

	/**
	 * Lock for getMultiPlatformProjectSettingsClone. It stays null until addNatures or the
	 * nature-taking constructor sets it, and synchronizing on null throws NullPointerException.
	 */
	private MultiPlatformNature nature;

	public MultiPlatformProject(IMutableMultiPlatformProjectSettings description, boolean createMainApplication, IProgressMonitor monitor) throws CoreException
	{
		super(description, createMainApplication, monitor);
	}

	public MultiPlatformProject(IMutableMultiPlatformProjectSettings description, IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		super(description, eclipseProject, monitor);
	}

	public MultiPlatformProject(ActionScriptNature nature, FlexNature fNature, ApolloNature aNature, MultiPlatformNature mpForMobile, IProgressMonitor monitor) throws CoreException
	{
		super(nature, fNature, aNature, monitor);
		
		this.nature = mpForMobile;
	}

	@Override
	protected void addNatures(IProject project, IProgressMonitor monitor) throws CoreException
	{
		MultiPlatformProjectCore.addNatures(project, monitor);
		// Fetched right after the core adds the natures, so the field is set before
		// super.addNatures runs. The cast throws ClassCastException if a nature of another class
		// is registered under this id.
		this.nature = (MultiPlatformNature) project.getNature("com.adobe.flexide.project.multiplatform.multiplatformnature");

		super.addNatures(project, monitor);
	}

	@Override
	protected ActionScriptProjectSettings createDescription()
	{
		// The cast holds only if the base produced a MultiPlatformProjectSettings, as
		// justCreateDescription below does; otherwise it throws ClassCastException.
		MultiPlatformProjectSettings description = (MultiPlatformProjectSettings) super.createDescription();

		return description;
	}

	/**
	 * Creates new multi-platform settings for the project.
	 */
	protected ActionScriptProjectSettings justCreateDescription()
	{
		return new MultiPlatformProjectSettings(getProject());
	}

	@Override
	public IMultiPlatformProjectSettings getMultiPlatformProjectSettings()
	{
		return (IMultiPlatformProjectSettings) description;
	}

	// guarded by nature monitor
	@Override
	public IMutableMultiPlatformProjectSettings getMultiPlatformProjectSettingsClone()
	{
		// The clone is taken under the nature's lock, so code holding the same lock cannot change
		// the description while it is copied. A missing description gives null.
		synchronized (nature)
		{
			if (null == description)
			{
				return null;
			}

			return (IMutableMultiPlatformProjectSettings) description.createClone();
		}
	}

	@Override
	protected void doSetProjectDescription(ActionScriptProjectSettings desc, IProgressMonitor monitor) throws CoreException
	{
		if (!(desc instanceof MultiPlatformProjectSettings))
		{
			// Checked before any base work, so settings of another project type are rejected
			// without changing the project.
			throw new IllegalArgumentException("Cannot apply settings from a different project type");
		}
		
		super.doSetProjectDescription(desc, monitor);
	}
	
	public String getProjectType()
	{
		return PROJECT_TYPE;
	}
	
	 public String getConfigName()
     {
        return "airmobile";
     }
	 
	public boolean isSDK4MXOnlyProject()
	{
		return false;
	}
	
	 protected File getConfigFile()
     {
        IFlexSDK sdk = getProjectSettings().getFlexSDK();
        // With no SDK there is no config file, and callers get null.
        return sdk != null ? sdk.getAirMobileConfigFile() : null;
     }

	public boolean isDesktopProject()
	{
		return false;
	}

	public IFlexSDKFilter getFlexSDKFilter()
	{
		return MultiPlatformProjectCore.MULTI_PLATFORM_SDK_FILTER;
	}

	//--------------------------------------------------------------------------
	//
	// Mobile helpers
	// 
	//--------------------------------------------------------------------------			

	@Override
	public Set<String> getBuildAutoExcludeExtensions(String buildTarget)
	{
		// Adds the extensions of every registered platform, not only those enabled in this
		// project, to the base set in place. buildTarget only reaches the base call.
		Set<String> buildAutoExcludeExtensions = super.getBuildAutoExcludeExtensions(buildTarget);
		
		IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
		for (IPlatform p : platforms)
		{
			Set<String> platformExcludes = p.getBuildAutoExcludeExtensions();
			buildAutoExcludeExtensions.addAll(platformExcludes);
		}
		
		return buildAutoExcludeExtensions;
	}
	
	@Override
	public Set<String> getBuildAutoExcludeFolders(String buildTarget)
	{
		Set<String> autoExcludedFolders = super.getBuildAutoExcludeFolders(buildTarget);
		// A null base set becomes an empty set and platforms returning null are skipped, so the
		// result is never null.
		if (autoExcludedFolders == null)
		{
			autoExcludedFolders = new HashSet<String>();
		}
		
		IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
		for (IPlatform p : platforms)
		{
			Set<String> platformExcludes = p.getBuildAutoExcludeFolders();
			if (null != platformExcludes)
			{
				autoExcludedFolders.addAll(platformExcludes);
			}
		}
		
		return autoExcludedFolders;
	}

	public void onApplicationDescriptorCreation(IApplicationXMLModelWriter appXmlWriter)
	{
		IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
		for (IPlatform p : platforms)
		{
			// Every registered platform gets this hook, whether or not the project enables it,
			// with its permissions looked up by platform id and its default additional data.
			List<IPlatformPermissions> permissions = MultiPlatformPlugin.getDefault().getPlatformPermissions(p.getPlatformId());
			p.onApplicationDescriptorCreation(this, appXmlWriter, permissions, p.getDefaultAdditionalSettingsData());
		}
	}

	public void validateAppXML(IFile appXMLFile, IApolloXMLBuilderContext2 context)
	{
		IMultiPlatformProjectSettings projectSettings = getMultiPlatformProjectSettings();
		if (null == projectSettings)
		{
			// Nothing is validated while the project has no settings.
			return;
		}

		IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
		for (IPlatform p : platforms)
		{
			String platformID = p.getPlatformId();
			// Only the platform's current build target is checked. A missing target gives null,
			// which fails the instanceof test below and skips the platform.
			String buildTarget = ActionscriptBuildTargetSettingsHelper.getCurrentBuildTargetName(this, platformID);
			IApolloBuildTargetSettings buildTargetSettings = (IApolloBuildTargetSettings) projectSettings.getBuildTargetSettings(platformID, buildTarget);

			if (buildTargetSettings instanceof IMultiPlatformBuildTargetSettings && ((IMultiPlatformBuildTargetSettings) buildTargetSettings).getEnabled())
			{
				// Only platforms implementing IPlatform3 can validate app XML; the others are
				// skipped even when enabled.
				if (p instanceof IPlatform3)
				{
					((IPlatform3) p).validateAppXml(this, appXMLFile, context);
				}
			}
		}
	}
}
