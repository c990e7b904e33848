/*
 * Project settings for multi-platform projects, built on the AIR project settings base. They turn
 * build targets on unconditionally, point at the airmobile config and create multi-platform build
 * target settings through a factory override. Platforms are not stored: getPlatforms walks the
 * build target map and keeps one platform per id among enabled multi-platform targets. validate
 * runs a platform pass first (each target's own validate plus its platform's project check) and
 * only then the base validation. validateFlexSDK does the reverse, running the base check before
 * the multi-platform core check. Copies go through the copy constructor, so clones keep the
 * concrete type.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MultiPlatformActionScriptProjectSettings extends ApolloActionScriptProjectSettings implements IMutableMultiPlatformActionScriptProjectSettings 
{
	/**
	 * Every constructor only forwards to the matching base constructor; this class holds no fields
	 * of its own, so there is nothing else to initialize or copy.
	 */
	public MultiPlatformActionScriptProjectSettings(String name, IPath rootFolderPath)
	{
		super(name, rootFolderPath);
	}
	
	public MultiPlatformActionScriptProjectSettings(ApolloActionScriptProjectSettings other)
	{
		super(other);
	}
	
	public MultiPlatformActionScriptProjectSettings(ActionScriptProjectSettings other)
	{
		super(other);
	}
	
	public MultiPlatformActionScriptProjectSettings(IProject project)
	{
		super(project);
	}
	
	public MultiPlatformActionScriptProjectSettings(MultiPlatformActionScriptProjectSettings other)
	{
		super(other);
	}

	/**
	 * Clones the current ActionScriptProjectSettings.
	 * This method returns the concrete type. 
	 */
	public MultiPlatformActionScriptProjectSettings copySettings()
	{
		// Uses this class's own copy constructor, so createClone below also returns a
		// MultiPlatformActionScriptProjectSettings rather than a base settings object.
		return new MultiPlatformActionScriptProjectSettings(this);
	}

	/**
	 * Builds a new array on every call, so a caller can change the result without affecting other
	 * callers. Each entry is a path under the ${PROJECT_FRAMEWORKS} variable. The locale folder
	 * entry is the only one created with kind 1 instead of 3.
	 */
	protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
	{
		return new IClassPathEntry[] {
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/framework.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/rpc.swc", this ),
			    ClassPathEntryFactory.newEntry( 1, "${PROJECT_FRAMEWORKS}/locale/{locale}", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/spark.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/videoPlayer.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/automation.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/qtp.swc", this ),

			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/netmon.swc", this ),

			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/automation_air.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/qtp_air.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater_ui.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/utilities.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/authoringsupport.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", this ),
			    
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/air/airframework.swc", this ),
			    ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/flash-integration.swc", this),

			    // Mobile Apollo library
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/mobile/mobilecomponents.swc", this ),
	
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/charts.swc", this ),
			    ClassPathEntryFactory.newEntry( 3, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", this ),
                };
	}

	//--------------------------------------------------------------------------
	//
	// Platform get/set methods
	// 
	//--------------------------------------------------------------------------			

	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings#getPlatforms()
	 */
	@Override
	public IPlatform[] getPlatforms()
	{
		// Recomputed from the build target map on each call rather than cached, so adding,
		// removing, enabling or disabling a target shows up at once.
		return getPlatforms(buildTargets.buildTargetsMap.values());
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings#getPlatformBuildTargetSettings(java.lang.String, java.lang.String)
	 */
	@Override
	public IMultiPlatformBuildTargetSettings getPlatformBuildTargetSettings(String platformID, String buildTargetName)
	{
		// Returns null when the base has no target for this platform id and name. Otherwise the
		// target is expected to be multi-platform, as targets made through
		// createBuildTargetSettings are. With assertions off, a target of another type fails at
		// the cast with ClassCastException.
		IApolloBuildTargetSettings buildTargetSettings = super.getBuildTargetSettings(platformID, buildTargetName);
		if (null == buildTargetSettings)
		{
			return null;
		}
		
		assert buildTargetSettings instanceof IMultiPlatformBuildTargetSettings;
		return (IMultiPlatformBuildTargetSettings)buildTargetSettings;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings#removePlatform(java.lang.String, java.lang.String)
	 */
	@Override
	public void removePlatform(String platformID, String buildTargetName)
	{
		// A platform entry is a build target, so this removes only the named target and leaves the
		// platform's other targets in place.
		removeBuildTarget(platformID, buildTargetName);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings#removeAllPlatformEntries(java.lang.String)
	 */
	@Override
	public void removeAllPlatformEntries(String platformID)
	{
		removeAllBuildTargets(platformID);
	}
	
	/**
	 * Targets created through this hook are MultiPlatformBuildTargetSettings, whose constructor
	 * sets the platform id, starts the target disabled and applies the platform's defaults.
	 */
	@Override
	protected MultiPlatformBuildTargetSettings createBuildTargetSettings(String platformId, String buildTargetName, String standardBuildTargetName)
	{
		return new MultiPlatformBuildTargetSettings(platformId, buildTargetName, standardBuildTargetName);
	}

	//--------------------------------------------------------------------------
	//
	// Build Targets overrides
	// 
	//--------------------------------------------------------------------------			

	protected boolean isBuildTargetsEnabled()
	{
		return true;
	}

	//--------------------------------------------------------------------------
	//
	// Flex SDK overrides
	// 
	//--------------------------------------------------------------------------			

	public String getFlexConfigPath()
	{
		// Matches the "airmobile" config name that MultiPlatformProject reports.
		return "${PROJECT_FRAMEWORKS}/airmobile-config.xml"; //$NON-NLS-1$
	}
	
	public int getAirDefaultLinkTypeFromSDK( IFlexSDK sdk )
	{
		return sdk.getAirDefaultLinkType(true);
	}
	
	public FlashPlayerVersion getAirTargetPlayerVersionFromSDK( IFlexSDK sdk )
	{
		return sdk.getAirTargetPlayerVersion(true);
	}

	//--------------------------------------------------------------------------
	//
	// Validation overrides
	// 
	//--------------------------------------------------------------------------			

	@Override
	public IStatus validate(boolean newProject)
	{
		// If any target or platform check fails, that status is returned and the base validation,
		// including anything that depends on newProject, never runs.
		IStatus status = callPlatformValidate(this);
        if (!status.isOK())
        {
        	return status;
        }

		return super.validate(newProject);
	}	

	@Override
	public IStatus validateFlexSDK()
	{
		// The order is the reverse of validate: the base SDK check must pass before the
		// multi-platform core check runs, and the first failure is returned.
		IStatus status = super.validateFlexSDK();
		if (!status.isOK())
		{
			return status;
		}
		
		return MultiPlatformProjectCore.validateFlexSDK(this);
	}

	//--------------------------------------------------------------------------
	//
	// Protected methods
	// 
	//--------------------------------------------------------------------------			
	
	/**
	 * Validates each build target of every enabled platform, then calls the platform's validate method.
	 * 
	 * @param projectSettings - the project settings that should be validated by the platform.
	 * 
	 * @return the result of the first failed validate, or {@link Status#OK_STATUS} if there is none.
	 */
	protected static IStatus callPlatformValidate(IMultiPlatformActionScriptProjectSettings projectSettings)
	{
		// Starts as OK, so a project with no enabled platforms, or with platforms that have no
		// targets, passes.
		IStatus status = Status.OK_STATUS;
		
		// When called from validate, this list comes from getPlatforms below and holds one entry
		// per platform id that has an enabled target.
		IPlatform[] platforms = projectSettings.getPlatforms();
		for (IPlatform p : platforms)
		{
			IActionScriptBuildTargetSettings[] bts = projectSettings.getAllBuildTargetSettings(p.getPlatformId());
			for (IActionScriptBuildTargetSettings bt : bts)
			{
				// Call the base chain.
				status = bt.validate();
				if (!status.isOK())
				{
					return status;
				}
				
				// The platform's project check sits inside the target loop, so it runs once per
				// target. For a platform with targets A and B the order is A.validate, platform
				// check, B.validate, platform check, stopping at the first non-OK status. A
				// platform with an empty target list gets no project check.
				status = p.validateProjectSettings(projectSettings);
				if (!status.isOK())
				{
					return status;
				}
			}
		}
		
		return status;
	}

	/**
	 * Static helper method for obtaining the platforms from a collection of build target settings.
	 * 
	 * @param targets - the collection of build targets.
	 * 
	 * @return the platforms configured in the supplied targets collection parameter.
	 */
	protected static IPlatform[] getPlatforms(Collection<ActionScriptBuildTargetSettings> targets)
	{
		// Results keep the collection's iteration order. The second list records ids already
		// handled, so each platform is added at most once.
		List<IPlatform> platforms = new ArrayList<IPlatform>();
		List<String> consideredPlatformNames = new ArrayList<String>();
		
		for (IActionScriptBuildTargetSettings buildTargetSettings : targets)
		{
			if (buildTargetSettings instanceof IMultiPlatformBuildTargetSettings)
			{
				IMultiPlatformBuildTargetSettings mpBuildTargetSettings = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
				// Disabled targets are skipped before their id is recorded, so a later enabled
				// target of the same platform can still add it.
				if(!mpBuildTargetSettings.getEnabled())
				{
					continue;
				}
				
				String platformId = mpBuildTargetSettings.getPlatformID();
				if(!consideredPlatformNames.contains(platformId))
				{
					IPlatform p = mpBuildTargetSettings.getPlatform();
					if (null != p)
					{
						platforms.add(p);
					}
					
					// The id is recorded even when getPlatform returned null, so an unknown id is
					// looked up once and never appears in the result. Example: targets (p1
					// enabled, p2 disabled, p1 enabled, p2 enabled) give p1 then p2, each once.
					consideredPlatformNames.add(platformId);
				}
			}
		}
	
		// Empty input, or input with no enabled multi-platform target, gives an empty array rather
		// than null.
		return platforms.toArray(new IPlatform[0]);
	}

	@Override
	public ApolloActionScriptProjectSettings createClone() {
		// Delegates to copySettings, so the clone has the concrete multi-platform type.
		return copySettings();
	}
}
