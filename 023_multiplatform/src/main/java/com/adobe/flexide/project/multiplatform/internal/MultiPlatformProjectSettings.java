package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * <P>Settings of a multi-platform (mobile) project, holding one build target
 * per platform entry.</P>
 * 
 */
public class MultiPlatformProjectSettings extends ApolloProjectSettings implements IMutableMultiPlatformProjectSettings
{

    /**
     * The constructor
     */
	public MultiPlatformProjectSettings(String projectName, IPath projectLocation, FlexServerType serverType)
	{
		super(projectName, projectLocation, serverType);
	}

    /**
     * The constructor
     */
	public MultiPlatformProjectSettings(ActionScriptProjectSettings baseSettings, FlexServerType serverType)
	{
		super(baseSettings, serverType);
	}
	

    /**
     * The constructor
     */
	public MultiPlatformProjectSettings(ApolloProjectSettings projectSettings)
	{
		super(projectSettings);
	}
	
    /**
     * The constructor
     */
	public MultiPlatformProjectSettings(FlexProjectSettings projectSettings)
	{
		super(projectSettings);
	}

    /**
     * The constructor
     */
	public MultiPlatformProjectSettings(IProject project)
	{
		super(project);
	}

	/**
	 * Creates a clone of this object with the same state.
	 * 
	 * @return A clone of this object.
	 */
	public ActionScriptProjectSettings createClone()
	{
		// Cloning goes through the copy constructor, so the clone stays multi-platform.
		return new MultiPlatformProjectSettings(this);
	}
	
	protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
	{
		// Each call builds a fresh array. Entries keep the unresolved ${PROJECT_FRAMEWORKS}
		// variable, so they follow whichever SDK the project points at.
		return new IClassPathEntry[] {
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/automation.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/qtp.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater_ui.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/utilities.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/air/airframework.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/flex.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/core.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/netmon.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/automation_air.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/qtp_air.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", this),
			ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", this),
		};
	}

	/**
	 * <P>Gets the build target settings for the platform.</P>
	 * 
	 * @param platformId the platform ID
	 * @param secondaryId secondary ID
	 * @return the platform build target
	 * 
	 */
	public IMultiPlatformBuildTargetSettings getPlatformBuildTargetSettings(String platformId, String secondaryId)
	{
		IApolloBuildTargetSettings buildTarget = super.getBuildTargetSettings(platformId, secondaryId);
		// A missing target is allowed and comes back as null, since casting null is fine. Any
		// other target type must be a multi-platform one, or the cast below throws when assertions
		// are off.
		assert buildTarget == null || buildTarget instanceof IMultiPlatformBuildTargetSettings;
		return (IMultiPlatformBuildTargetSettings) buildTarget;
	}

	/**
	 * Get all platforms
	 * 
	 * @return all the platforms
	 */
	public IPlatform[] getPlatforms()
	{
		// Platforms are derived from every build target currently held, so removing a target also
		// removes its platform from this result.
		return MultiPlatformActionScriptProjectSettings.getPlatforms(buildTargets.buildTargetsMap.values());
	}

	/**
	 * Removes a platform from the settings.
	 * 
	 * @param platformId The ID of the platform.
	 * @param entryId The entry ID of the platform to be removed.
	 */
	public void removePlatform(String platformId, String entryId)
	{
		removeBuildTarget(platformId, entryId);
	}

	/**
	 * Remove the entry specified by the platformId
	 * 
	 * @param platformID the platform ID of the platform to be removed
	 */
	public void removeAllPlatformEntries(String platformID)
	{
		removeAllBuildTargets(platformID);
	}

	/**
	 * Creates a MultiPlatformBuildTargetSettings instance
	 * 
	 * @param platformID the platform ID
	 * @param buildTargetName the build target name
	 * @param valueForEntryId the standard build target name
	 * @return the new build target settings
	 */
	protected MultiPlatformBuildTargetSettings createBuildTargetSettings(String platformID, String buildTargetName,
		String valueForEntryId)
	{
		// Targets created through this hook are always MultiPlatformBuildTargetSettings, which the
		// cast in getPlatformBuildTargetSettings relies on.
		return new MultiPlatformBuildTargetSettings(platformID, buildTargetName, valueForEntryId);
	}

	//override to return true
	protected boolean isBuildTargetsEnabled()
	{
		// Build targets are always enabled here, whatever the inherited setting would be.
		return true;
	}

	public String getFlexConfigPath()
	{
        // The mobile config is always used, regardless of the SDK.
        return "${PROJECT_FRAMEWORKS}/airmobile-config.xml";
	}

	//uses the SDK's mobile default
	public int getAirDefaultLinkTypeFromSDK(IFlexSDK sdk)
	{
       // Passing true asks the SDK for its mobile default instead of the desktop AIR one.
       return sdk.getAirDefaultLinkType(true);
	}

	public FlashPlayerVersion getAirTargetPlayerVersionFromSDK(IFlexSDK sdk)
	{
       // Same mobile flag as above, here for the target player version.
       return sdk.getAirTargetPlayerVersion(true);
	}

	public IStatus validate(boolean isProjectCreation)
	{
		// Platform checks run first, and the first non-OK status is returned as is. The inherited
		// checks run only when every platform passes.
		IStatus status = MultiPlatformActionScriptProjectSettings.callPlatformValidate(this);
		if(!status.isOK())
			return status;
		return super.validate(isProjectCreation);
	}

	/**
	 * Validates the SDK as for AIR, then additionally for multi-platform use.
	 */
	public IStatus validateFlexSDK()
	{
		// The SDK must first pass the AIR checks. The multi-platform check runs only after that,
		// so its status is never masked by an AIR failure.
		IStatus status = super.validateFlexSDK();
		if(!status.isOK())
			return status;
		return MultiPlatformProjectCore.validateFlexSDK(this);
	}
	
	@Override
	protected List<IClassPathEntry> computeToolingLibraryPathInternal()
	{
		// The mobile theme SWC is appended after the inherited tooling entries, so it always comes
		// last in the returned list.
		List<IClassPathEntry> tmp = super.computeToolingLibraryPathInternal();
		IPath themeMobileSwcPath = new Path("${PROJECT_FRAMEWORKS}/themes/Mobile/mobile.swc");
		// Unlike the exclusion list, this path is resolved before the entry is built, so the entry
		// holds an OS path rather than the variable.
		themeMobileSwcPath = PathVariableResolver.resolvePath(themeMobileSwcPath, this);
		IClassPathEntry swcEntry = ClassPathEntryFactory.newEntry(3, themeMobileSwcPath.toOSString(), this);
		IPath sourceAttachmentPath = new Path("${PROJECT_FRAMEWORKS}/projects/mobiletheme/src");
		// The source attachment is resolved the same way, so the theme SWC can be browsed from its
		// sources.
		sourceAttachmentPath = PathVariableResolver.resolvePath(sourceAttachmentPath, this);
		swcEntry.setSourceValue(sourceAttachmentPath.toOSString());
		tmp.add(swcEntry);
		return tmp;
	}
}
