/*
 * Checks and launches a Flex launch through the launch handler held by its
 * IFlexLaunchConfiguration, after the base class's own checks pass. After launch, the system
 * process stored on the base class is set from the handler or cleared, depending on the outcome.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.air.ADLLaunchHandler;

import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Provides a generic launch delegate for an FDB-based device.
 */
public abstract class AbstractFdbLaunchDelegate extends AbstractFlexLaunchDelegate
{
	
	public AbstractFdbLaunchDelegate()
	{
		
	}
		
	/**
	 * Runs the standard checks and then the launch handler's own pre-launch
	 * check.
	 * 
	 * @throws CoreException 
	 */
	@Override
	public boolean preLaunchCheck( ILaunchConfiguration configuration,
			String mode,
			IProgressMonitor monitor ) throws CoreException
	{
		// Obtained before the base check runs, so it is fetched even when that check fails.
		IFlexLaunchConfiguration launchConfig = getFlexLaunchConfiguration( configuration );
		
		if ( super.preLaunchCheck( configuration, mode, monitor ) )
		{
			ILaunchHandler launchHandler = launchConfig.getLaunchHandler();
			// The debug mode identifier string is turned into a LaunchMode before the handler sees
			// it.
			return launchHandler.preLaunchCheck( launchConfig, LaunchMode.fromModeIdentifier( mode ), monitor );
		}

		return false;
	}
	
	/**
	 * Launches through the configuration's launch handler.
     */
	@Override
	public Session launch( SessionManager mgr, String url, LaunchMode launchMode, ILaunch launch,
			IFlexLaunchConfiguration launchConfiguration,  IProgressMonitor monitor ) throws CoreException
	{
		ILaunchHandler launchHandler = launchConfiguration.getLaunchHandler();
		Session session = launchHandler.launch( launchConfiguration, launchMode, launch, monitor );
		// The handler's process is stored only for an ADL handler whose launch returned no
		// session; every other outcome stores null, replacing any process kept from an earlier
		// launch.
		if( session == null && launchHandler instanceof ADLLaunchHandler ) {
			super.setSystemProcess( launchHandler.getSystemProcess() );
		} else {
			super.setSystemProcess( null );
		}
		
		return session;
	}
}
