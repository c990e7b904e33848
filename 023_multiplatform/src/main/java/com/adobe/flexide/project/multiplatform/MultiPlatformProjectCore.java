package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.AIRBasedProjectDelegate;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.project.multiplatform.internal.Messages;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformProject;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformProjectSettings;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Core API for creating various types of multi-platform projects
 */
public class MultiPlatformProjectCore
{
	// Rejects Flash SDKs and SDKs older than 4.5, then applies the AIR SDK filter
	public static IFlexSDKFilter MULTI_PLATFORM_SDK_FILTER =

	new IFlexSDKFilter()
	{
		// The Flash SDK check comes first, so a Flash SDK is rejected with the Flash message even
		// when its version is also below 4.5.
		@Override
		public IStatus filter( IFlexSDK flexSDK )
		{
			if ( flexSDK.isFlashSDK() )
			{
				String msg = Messages.getString( "ActionScriptProjectSettings.FlashSDKNotSupported" );
				return new Status( IStatus.ERROR, "com.adobe.flexbuilder.project", 0, msg, null );
			}
			else if ( flexSDK.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_450 ) < 0 )
			{
				// SDKs older than 4.5 are rejected with the "does not support mobile" message,
				// which names the SDK.
				String message = MessageFormat.format( Messages.getString( "MultiPlatformProject.sdkDoesNotSupportMobile" ),
						new Object[]{flexSDK.getName()} );
				return new Status( IStatus.ERROR, "com.adobe.flexide.project.multiplatform", 0, message, null );
			}
			else
			{
				// Only non-Flash SDKs at version 4.5 or later reach the AIR filter, and its status
				// is returned unchanged.
				return AIRBasedProjectDelegate.APOLLO_SDK_FILTER.filter( flexSDK );
			}
		}
	};

	/**
	 * Creates a new multi-platform project in the workspace
	 * 
	 * @param settings settings for the project
	 * @param createAppRoot whether the main application source file should be created
	 * @param progress the monitor to report progress to
	 * @return an instance of the project
	 * @throws CoreException
	 */
	public static IMultiPlatformProject createMultiPlatformProject( IMutableMultiPlatformProjectSettings settings, boolean createAppRoot,
			IProgressMonitor progress ) throws CoreException
	{
		// The default library is created only after the project exists, because it is created for
		// that project. It shares the same monitor. The ActionScript variant below does not create
		// one.
		IMultiPlatformProject project = new MultiPlatformProject( settings, createAppRoot, progress );
		FlexProjectManager.createFlexDefaultLib( settings, (IFlexProject)project, progress );
		return project;
	}

	/**
	 * Creates a new multi-platform project settings
	 * 
	 * @param projectName name of the project
	 * @param location location of the project
	 * @param serverType server type the project will work with
	 * @return an instance of the project settings
	 */
	public static IMutableMultiPlatformProjectSettings createMultiPlatformProjectSettings( String projectName, IPath location,
			FlexServerType serverType )
	{
		MultiPlatformProjectSettings settings = new MultiPlatformProjectSettings( projectName, location, serverType );
		// onLoaded runs before the settings are returned, so callers always receive settings that
		// have already been through it.
		settings.onLoaded();
		return settings;
	}

	/**
	 * Creates a new multi-platform ActionScript project in the workspace
	 * 
	 * @param settings settings for the project
	 * @param createAppRoot whether the main application source file should be created
	 * @param progress the monitor to report progress to
	 * @return an instance of the project
	 * @throws CoreException
	 */
	public static IMultiPlatformActionScriptProject createMultiPlatformActionScriptProject( IMutableMultiPlatformActionScriptProjectSettings settings,
			boolean createAppRoot, IProgressMonitor progress ) throws CoreException
	{
		// Unlike createMultiPlatformProject, no default library is created here.
		IMultiPlatformActionScriptProject project = new MultiPlatformActionScriptProject( settings, createAppRoot, progress );
		return project;
	}

	/**
	 * Creates multi-platform ActionScript project settings
	 * 
	 * @param projectName name of the project
	 * @param location location of the project
	 * @return an instance of the project settings
	 */
	public static IMutableMultiPlatformActionScriptProjectSettings createMultiPlatformActionScriptProjectSettings( String projectName,
			IPath location )
	{
		MultiPlatformActionScriptProjectSettings settings = new MultiPlatformActionScriptProjectSettings( projectName, location );

		// use Flash SDK by default
		settings.setUseFlashSDK( true );
		// The Flash SDK default is set before onLoaded runs, so onLoaded already sees it.
		settings.onLoaded();
		return settings;
	}

	/**
	 * Creates build target settings for the given platform
	 *  
	 * @param platformID platform id
	 * @param target name of the build target 
	 * @param standardBuildTargetName standardized name of the target
	 * @return an instance of the settings
	 */
	public static IMutableMultiPlatformBuildTargetSettings createBuildTargetSettings( String platformID, String target,
		String standardBuildTargetName )
	{
		MultiPlatformBuildTargetSettings settings = new MultiPlatformBuildTargetSettings( platformID, target, standardBuildTargetName );
		return settings;
	}

	/**
	 * Adds multi-platform nature to an AIR project - no need to call this method 
	 * with a multi-platform project
	 * 
	 * @param project the project
	 * @param monitor progress monitor
	 * @throws CoreException
	 */
	public static void addNatures( IProject project, IProgressMonitor monitor ) throws CoreException
	{
		// If the nature is already present, nothing happens, so repeated calls leave the project
		// description untouched.
		if ( !project.hasNature( "com.adobe.flexide.project.multiplatform.multiplatformnature" ) )
		{
			IProjectDescription eclipseProjDescr = project.getDescription();
			ActionScriptProject.addNature( eclipseProjDescr, "com.adobe.flexide.project.multiplatform.multiplatformnature" );
			// With a null monitor, null is passed on. Otherwise the description update takes 3
			// ticks of the caller's monitor.
			project.setDescription( eclipseProjDescr, 0, ( monitor == null ) ? null : new SubProgressMonitor( monitor, 3 ) );
		}
	}

	/**
	 * Returns whether the project is a multi-platform project or has a multi-platform configuration
	 * 
	 * @param project the project
	 * @return whether the project is a multi-platform project
	 */
	public static boolean isMultiPlatformProject( IActionScriptProject project )
	{
		// Multi-platform based projects always count. Library projects count only when their
		// settings opt into the multi-platform config. Every other project returns false.
		if ( project instanceof IMultiPlatformBasedProject )
			return true;

		if ( project instanceof IFlexLibraryProject )
		{
			IFlexLibraryProjectSettings settings = ((IFlexLibraryProject)project).getFlexLibraryProjectSettings();
			return settings.useMultiPlatformConfig();
		}

		return false;
	}

	/**
	 * Validation callback for the Flex SDK
	 * 
	 * @param settings settings to validate
	 * @return the status of the validation
	 */
	public static IStatus validateFlexSDK( IActionScriptProjectSettings settings )
	{
		IFlexSDK sdk = settings.getFlexSDK();
		// When no SDK is selected, this check passes. Only a selected SDK whose AIR mobile config
		// file is missing or absent on disk fails.
		if ( sdk != null )
		{
			File mobileConfig = sdk.getAirMobileConfigFile();
			if ( mobileConfig == null || !mobileConfig.exists() )
			{
				String message = MessageFormat.format( Messages.getString( "MultiPlatformProject.sdkDoesNotSupportMobile" ),
					new Object[]{sdk.getName()} );

				return new Status( IStatus.ERROR, "com.adobe.flexide.project.multiplatform", 0, message, null );
			}
		}
		return Status.OK_STATUS;
	}
}
