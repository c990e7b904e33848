/*
 * Per-target settings for one platform in a multi-platform project. On top of the AIR target
 * settings they hold a platform id, an enabled flag, options for platform libraries, native SDK
 * path, reduced-size packaging and ANE symbol hiding, and an internal format version. A new target
 * starts disabled at the current version and takes its output subfolder and other defaults from
 * its platform; a copy duplicates every setting. The extra settings are persisted as one container
 * tag set in getTags. onProjectLoaded upgrades targets stored before the version existed by
 * enabling them.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.air.internal.ApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public class MultiPlatformBuildTargetSettings extends ApolloBuildTargetSettings implements IMutableMultiPlatformBuildTargetSettings
{
	/** Minor version used internally for persisting the multi-platform settings. */
	private final int MULTI_PLATFORM_BUILD_TARGET_SETTINGS_VERSION = 1; 
	
	/** Tag for serializing the multi platform settings */
	protected final String TAG_MULTI_PLATFORM_SETTINGS = "multiPlatformSettings"; //$NON-NLS-1$
	
	/** Platform id */
	private StringSetting platformIdSetting = new StringSetting( "platformID", null ); //$NON-NLS-1$

	/** Internal version of the persisted multi-platform settings */
	private IntSetting versionSetting = new IntSetting( "version", 0 ); //$NON-NLS-1$
	/** Flag controlling whether or not this build target is enabled */
	private BoolSetting enabledSetting = new BoolSetting( "enabled", false ); //$NON-NLS-1$
    /** Include platform libraries from SDK */
	private BoolSetting includeLibrariesSetting = new BoolSetting( "includePlatformLibs", false ); //$NON-NLS-1$
	/** The path to the platform native SDK. */
	private StringSetting nativeSDKPathString = new StringSetting( "nativeSDKPathString", null ); //$NON-NLS-1$
	/** Reducing the size of the output platform binary */
	private BoolSetting reducedSizePackagingSetting = new BoolSetting( "reducedSizePackaging", false ); //$NON-NLS-1$
	/** Option controlling whether ANE library symbols are hidden. */
    private IntSetting hideANELibSymbols = new IntSetting( "hideAneLibSymbols", 0 ); //$NON-NLS-1$
	
	//--------------------------------------------------------------------------
	//
	// Constructor
	// 
	//--------------------------------------------------------------------------			
	
	public MultiPlatformBuildTargetSettings(String platformId, String buildTargetName, String currentBuildTarget)
	{
		super(platformId, buildTargetName, currentBuildTarget);
		
		// New targets are initialized here; the copy constructor below skips this and takes every
		// value from the source instead.
		initializeDefaults(platformId, buildTargetName);
	}
	
	public MultiPlatformBuildTargetSettings(MultiPlatformBuildTargetSettings other)
	{
		super(other);
		
		// Each multi-platform setting is copied one by one. A setting added to this class must be
		// copied here and listed in getTags, or copies and saved projects lose it.
		other.platformIdSetting.copyTo( platformIdSetting );
		other.versionSetting.copyTo( versionSetting );
		other.enabledSetting.copyTo( enabledSetting );
		other.includeLibrariesSetting.copyTo( includeLibrariesSetting );
		other.nativeSDKPathString.copyTo( nativeSDKPathString );
		other.reducedSizePackagingSetting.copyTo( reducedSizePackagingSetting );
		other.hideANELibSymbols.copyTo( hideANELibSymbols );
	}
	

	@Override
	public MultiPlatformBuildTargetSettings createClone()
	{
		return new MultiPlatformBuildTargetSettings(this);
	}

	//--------------------------------------------------------------------------
	//
	// Private methods
	// 
	//--------------------------------------------------------------------------			
	
	/**
	 * Sets initial defaults for the flex specific multi-platform tags.
	 */
	private void initializeDefaults(String platformId, String buildTargetName)
	{
		// Stamped with the current version so that onProjectLoaded does not treat a freshly
		// created target as an old one and enable it.
		versionSetting.value = MULTI_PLATFORM_BUILD_TARGET_SETTINGS_VERSION;

		// The id must be set before initializePlatformDefaults, because getPlatform looks the
		// platform up through getPlatformID.
		setPlatformID(platformId);
		setBuildTaretName(buildTargetName);
		setIsCurrentBuildTarget(true);

		setEnabled(false);
		setIncludePlatformLibraries(false);
		// Platform defaults run after the disabled and no-libraries defaults, so a platform can
		// override those two.
		initializePlatformDefaults();
		
		// Set last, so any hide option chosen in the platform's initializeSettingsDefaults is
		// reset to 0.
		hideANELibSymbols.value = 0;
	}

	//--------------------------------------------------------------------------
	//
	// IMultiPlatformBuildTargetSettings implementation
	// 
	//--------------------------------------------------------------------------			

	@Override
	public IPlatform getPlatform()
	{
		// Null when the manager knows no platform with this id; the callers in this file check for
		// that.
		return MultiPlatformManager.getManager().getPlatformByID(getPlatformID());
	}

	@Override
	public String getPlatformID()
	{
		if (null != platformIdSetting.value)
		{
			return platformIdSetting.value;
		}
		
		// Fall back to the build target name.
		return getStringSetting("buildTargetName"); //$NON-NLS-1$
	}

	@Override
	public void setPlatformID(String ID)
	{
		platformIdSetting.value = ID;
	}

	@Override
	public boolean getEnabled()
	{
		return enabledSetting.value;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		enabledSetting.value = enabled;
	}

	@Override
	public boolean isReducedSizePackagingUsed()
	{
		return reducedSizePackagingSetting.value;
	}

	@Override
	public void setReducedPackagingUsage(boolean useReducedPackaging)
	{
		reducedSizePackagingSetting.value = useReducedPackaging;
	}

	@Override
	public boolean getIncludePlatformLibraries()
	{
		return includeLibrariesSetting.value;
	}

	@Override
	public void setIncludePlatformLibraries(boolean include)
	{
		includeLibrariesSetting.value = include;
	}
	
	@Override
	public String getNativeSDKPathString()
	{
		return nativeSDKPathString.value;
	}
	
	@Override
	public void setNativeSDKPathString(String pathString)
	{
		nativeSDKPathString.value = pathString;
	}

	//--------------------------------------------------------------------------
	//
	// ProjectSettings overrides
	// 
	//--------------------------------------------------------------------------			

	@Override
	public TagSetting[] getTags(boolean duringRead)
	{
		// Lists the same setting objects the accessors use. duringRead is not consulted here, and
		// the tag is set before super.getTags runs.
		ContainerTag tag = new ContainerTag(TAG_MULTI_PLATFORM_SETTINGS, new AttrSetting[] {versionSetting, enabledSetting, platformIdSetting, reducedSizePackagingSetting, includeLibrariesSetting, nativeSDKPathString, hideANELibSymbols}, new TagSetting[0]);
		setTagSetting(tag);

		return super.getTags(duringRead);
	}

	private void initializePlatformDefaults()
	{
		IPlatform p = getPlatform();
		if (null != p)
		{
			// Output goes into a subfolder named after the platform's short name. With no matching
			// platform, neither the subfolder nor the platform defaults are applied.
			setOutputSubfolderPath(new Path(p.getShortName()));
			p.initializeSettingsDefaults(this);
		}
	}

	/**
	 * Enables settings persisted without a version, then lets the platform react to the loaded project.
	 */
	@Override
	public void onProjectLoaded()
	{
		// Migration: a target saved before versioning (version 0) is enabled and stamped 1.
		// Targets already at version 1 keep their stored enabled flag.
		if (versionSetting.value < MULTI_PLATFORM_BUILD_TARGET_SETTINGS_VERSION)
		{
			setEnabled(true);
			versionSetting.value = MULTI_PLATFORM_BUILD_TARGET_SETTINGS_VERSION;
		}
		
		IPlatform p = getPlatform();
		if (null != p)
		{
			// The platform hook runs after migration and before the base load handling.
			p.onProjectLoaded(this);
		}
		
		super.onProjectLoaded();
	}

	@Override
	public IStatus validate()
	{
		return super.validate();
	}

	@Override
	public int getHideANELibSymbolsOption()
	{
		return hideANELibSymbols.value;
	}

	@Override
	public void setHideANELibSymbols(int hideOptions)
	{
		hideANELibSymbols.value = hideOptions;
	}

	
}
