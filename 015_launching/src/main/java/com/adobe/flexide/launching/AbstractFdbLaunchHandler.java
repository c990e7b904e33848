/*
 * Base launch handler that runs launches through the debugger's SessionManager. preLaunchCheck
 * validates the project and application, may start a .NET server instance, then runs the player,
 * pre-launch and trust checks in that order. launch offers the URL to launchHook extensions,
 * adjusts it, and calls the protected launch, which either starts a plain run process (kept in
 * fSystemProcess) or opens a Session. Progress reported by the debugger is mapped onto the Eclipse
 * monitor by createFdbProgressMonitor. Most of the parameter-related interface methods return
 * fixed defaults.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.project.dotnet.DotNetServerManager;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.SessionManager2;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;

public abstract class AbstractFdbLaunchHandler extends AbstractLaunchHandler implements IFdbLaunchHandler
{
	/**
	 * Assigned only by a RUN launch through a SessionManager2 and never reset here, so it keeps
	 * the last such process even after later debug launches.
	 */
	protected Process fSystemProcess;
	
	@Override
	public boolean isEnabledForLaunchMode( String launchMode ) {
		// Profile mode is enabled here, although isLaunchNeeded below reports no launch for it.
		return launchMode.equals( ILaunchManager.RUN_MODE ) ||
			   launchMode.equals( ILaunchManager.DEBUG_MODE ) ||
			   launchMode.equals( ILaunchManager.PROFILE_MODE );
	}

	@Override
	public boolean isLaunchNeeded( IFlexLaunchConfiguration launchConfiguration, String launchMode ) {
		// Only debug and run need a launch; profile returns false.
		return launchMode.equals( ILaunchManager.DEBUG_MODE ) || launchMode.equals( ILaunchManager.RUN_MODE );
	}

	@Override
	public boolean preLaunchCheck( IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode,
			IProgressMonitor monitor ) throws CoreException
	{
		//
		// Attempt to get the actionscript project.
		//
		IActionScriptProject project = launchConfiguration.getProject();

		//
		// Get the project name.
		// 
		String projectName = launchConfiguration.getProjectName();

		// With an empty project name all project and application checks are skipped and the launch
		// goes on to the player checks.
		if ( projectName.length() > 0 )
		{
			String errorMessage = null;

			//
			// If the project name was not empty, grab a handle to the project
			// value.
			//
			IProject resProject = ResourcesPlugin.getWorkspace().getRoot()
					.getProject( projectName );

			//
			// If the selected resource is available but the project is not
			// open, warn.
			//
			if ( resProject != null && resProject.exists()
					&& !resProject.isOpen() )
			{
				// The checks are exclusive: a closed project wins over a missing ActionScript
				// project, which wins over a missing application.
				errorMessage = MessageFormat.format( Messages
						.getString( "FlexLaunchDelegate.projectNotOpenDuringLaunch" ), projectName ); //$NON-NLS-1$
			}
			//
			// Else if project was specified but not found (the AS project was
			// null).
			//
			else if ( project == null )
			{
				errorMessage = MessageFormat
						.format( Messages
								.getString( "FlexLaunchDelegate.cantFindProjectDuringLaunch" ), projectName ); //$NON-NLS-1$
			}
			//
			// Else if the AS project was not null but the application could not
			// be found.
			//
			else
			{
				// Perform the same check for the application to make sure that
				// it does exist....
				IFile application = launchConfiguration.getApplication();
				// A null application is not treated as an error; only one that is set but absent
				// from the workspace is.
				if ( application != null && !application.exists() )
				{
					errorMessage = MessageFormat
							.format( Messages
									.getString( "AbstractFlexLaunchDelegate.cantFindApplicationDuringLaunch" ), launchConfiguration.getApplicationName() ); //$NON-NLS-1$
				}
			}

			//
			// If there is an error, prompt here.
			//
			if ( errorMessage != null )
			{
				// Without a registered prompter no message is shown, but the check still fails.
				IStatusHandler prompter = DebugPlugin.getDefault()
						.getStatusHandler( AbstractFdbLaunchDelegate.PROMPT_STATUS );
				if ( prompter != null )
					prompter.handleStatus( FlexLaunchStatus.LAUNCH_FAILED, errorMessage );

				//
				// Return false to prevent debug mode launch.
				//
				return false;
			}
		}

		// Cancellation is only looked at after the project checks, so a prompt can still appear on
		// a cancelled monitor.
		if ( monitor.isCanceled() )
			return false;

		// Figure out the URL to browse to.
		String launchURL = launchConfiguration.getLaunchURL( launchMode, false );
		// Checks specific to .NET projects     
		if ( project instanceof FlexProject )
		{
			FlexProject p = ( FlexProject )project;
			IFlexProjectSettings settings = p.getFlexProjectSettings();
			// For an ASP server type whose ASP project flag is false, a server instance is started
			// with the project location and a path built as "/" plus the name, e.g. project Shop
			// gives "/Shop". This happens before the player checks, so the instance is started
			// even if a later check fails.
			if ( settings.getFlexServerType() == FlexServerType.ASP_SERVER
					&& settings.getAspProjectType() == false )
			{
				DotNetServerManager dotNetServerMgr = DotNetServerManager.getInstance();
				// use a forward slash and the project name
				dotNetServerMgr.startInstance( settings.getProjectLocation().toOSString(), 
						"/" + settings.getProjectName() );
			}
		}

		// Check if we are using the old Debug Player. If so, warn the user.
		if ( !LaunchingUtils.checkWebPlayerIsAS3Debugger(
				launchConfiguration , 
				launchMode , AbstractFdbLaunchDelegate.PROMPT_STATUS ) )
		{
			return false;
		}

		//
		// Attempt to do the prelaunch check before continuing with the launch.
		//
		if ( !LaunchingUtils.flexPreLaunchCheck( launchURL, launchMode,
				launchConfiguration, monitor ) )
			return false;
		
		if ( !LaunchingUtils.warnFlashPlayerTrust( launchURL, launchConfiguration ) )
			return false;
		
		return true;
	}

  protected IProgress createFdbProgressMonitor( final SessionManager mgr, final IProgressMonitor monitor )
  {
    IProgress launchProgressCallback = 
    new IProgress()
    {
      private boolean isFirstProgressNotification = true;
      private int previousPercentDone = 0;
      
      public void setProgress(int current, int total) 
      {
        if( isFirstProgressNotification )
        {
          // The sub-task label is set once, on the first progress call.
          monitor.subTask( Messages.getString( "FlexProcess.waitingForFlashPlayerToConnectToDebugger" ) );
          isFirstProgressNotification = false;
        }
        
        // Integer division truncates: current 1 of total 3 gives 33, and 3 of 4 gives 75.
        int percentDone = (current * 100 ) / total;
        if( percentDone != previousPercentDone )
        {
          // Only the change since the last call is reported, so the units sum to the current
          // percentage, matching the 100 units given to beginTask in launch.
          monitor.worked( percentDone - previousPercentDone );
          previousPercentDone = percentDone;
        }
        // Cancellation is checked on every progress call; it stops the manager listening, and an
        // IOException from that is ignored.
        if( monitor.isCanceled() ) 
        {
          try 
          { 
            mgr.stopListening(); 
          } 
          catch( IOException e ) { }
        }
      }
    };
    
    return launchProgressCallback;
  }
  
	@Override
	public Session launch( IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode,
			ILaunch launch, IProgressMonitor monitor ) throws CoreException
	{
    // The URL is built before beginTask, so a failure here never reaches the finally block that
    // calls done.
    String url = launchConfiguration.getLaunchURL( launchMode, false );
    
		//
		// Get the session manager to use.
		//
		SessionManager mgr = getSessionManager();

		monitor.beginTask( "", 100 ); //$NON-NLS-1$

		try
		{
			//
			// Quick escape if the url was blank but the launch mode is debug.
			//
			if ( ( url.length() == 0 || url.equals( "about:blank" ) ) 
          && launchMode == LaunchMode.DEBUG )
				return null;

			//
			// Create the launch notification handler.
			//
			ILaunchNotification launchNotification = 
			new ILaunchNotification()
			{
				// Called by the session manager with a launch failure; a null exception produces
				// no prompt.
				public void notify(IOException ioe) 
				{
					try {
						if ( ioe != null )
						{
              String text;
              
              if ( ioe instanceof CommandLineException )
              {
                // Command-line failures get their text from a helper; other exceptions use their
                // localized message.
                text = LaunchingUtils.getCommandLineExceptionText( (CommandLineException)ioe );
              }
              else
              {
                text = ioe.getLocalizedMessage();
              }
              
							IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( 
									AbstractFdbLaunchDelegate.PROMPT_STATUS );
		
							if ( prompter != null )
								prompter.handleStatus( FlexLaunchStatus.LAUNCH_FAILED, text );
						}
					} catch ( CoreException e ) {
            // A CoreException from the prompter is logged rather than passed on.
            GlobalLog.log( null, e );
          }
				}
			};
	
			//
			// Check launch hook extension point.
			//
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] elements = registry
					.getConfigurationElementsFor( "com.adobe.flexide.launching.launchHook" ); //$NON-NLS-1$
			IConfigurationElement member;
	
			//
			// Go through the launch hook extension points and look for an
			// implementation.
			//
			for ( int i = 0; i < elements.length; ++i )
			{
				member = elements[i];
				// Elements with no class attribute are skipped.
				if ( member != null && member.getAttribute( "class" ) != null ) //$NON-NLS-1$
				{
					try
					{
						//
						// If it exists then grab it and ask it to launch.
						//
						ILaunchHook hook = (ILaunchHook)member.createExecutableExtension( "class" ); //$NON-NLS-1$
						// Hooks get the URL before the Windows encoding adjustment and a zero-work
						// sub-monitor. The first hook that returns true ends the launch with a
						// null session, and later hooks are not asked.
						if ( hook != null
								&& hook.launch( url, null, launchMode, launchConfiguration, new SubProgressMonitor(monitor, 0) ) )
							return null;
					}
					catch ( CoreException e )
					{
						// A hook that cannot be created is logged and the loop goes on to the next
						// element.
						GlobalLog.log( "Couldn't register launch hook extension point", e ); //$NON-NLS-1$
					}
				}
			}
	
			//
			// Do extra work to make the URL compatible for Windows encoding
			// problems.
			//
			url = PathUtils.adjustUrlForWindowsEncodingProblem( url, false );
      
      IProgress launchProgressCallback = createFdbProgressMonitor( mgr, monitor );
      try
      {
  			//
  			// Launch.
  			//
  			return launch( launchMode, url, mgr, launchNotification, launchProgressCallback );
      }
      catch ( IOException e )
      {
        // An IOException from the debugger launch leaves as a CoreException built from it and the
        // monitor.
        throw LaunchingUtils.convertFdbException( e, monitor );
      }
		}
		finally
		{
			// Runs on every path, including the early null returns and thrown exceptions.
			monitor.done();
		}
	}

	protected Session launch(LaunchMode launchMode, String url,
			SessionManager mgr, ILaunchNotification launchNotification,
			IProgress launchProgressCallback) throws IOException {
		Session session = null;
		// RUN with a SessionManager2 starts a bare process, stores it and returns a null session.
		// Every other case calls mgr.launch with the debug flag true only for DEBUG, so PROFILE,
		// and RUN on a plain SessionManager, open a session with debugging off.
		if (launchMode == LaunchMode.RUN && mgr instanceof SessionManager2) {
			fSystemProcess = ((SessionManager2) mgr).launchForRun(url, null,
					launchProgressCallback, launchNotification);
		} else {
			session = mgr.launch(url, null, (launchMode == LaunchMode.DEBUG),
					launchProgressCallback, launchNotification);
		}
		return session;
	}
	
	@Override
	public SessionManager getSessionManager() {
		return FlexLaunchUtils.getSessionManager();
	}

	/**
	 * No action is taken while the debugger waits for the player, nor when the wait ends.
	 */
	@Override
    public void debuggerWaitingForConnection(
    		IFlexLaunchConfiguration launchConfiguration,
    		IProgressMonitor progressMonitor) throws CoreException { }

	@Override
	public void debuggerStoppedWaitingForConnection(
			IFlexLaunchConfiguration launchConfiguration,
			IProgressMonitor progressMonitor,
			boolean connectionSucceeded) throws CoreException { }

	@Override
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration) {
		// No configuration-specific validation is done; every configuration is reported as OK.
		return Status.OK_STATUS;
	}
	
	@Override
	public Process getSystemProcess() {
		return fSystemProcess;
	}

	@Override
	public ArrayList<ILaunchParameter> getLaunchParameters(
			IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, boolean addNew) {
		// No launch parameters are offered; this and the parameter-name getters below return null.
		return null;
	}

	@Override
	public String getCommandString(
			IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, ILaunchParameter[] standardParameters,
			INewLaunchParameter[] addedParameters, ILaunchParameter[] modifiedParameters) {
		return null;
	}

	@Override
	public boolean isAdditionalParameterSupported() {
		return false;
	}

	@Override
	public void setUpdatedParameterInfo(
			IFlexLaunchConfiguration fLaunchConfig,
			ArrayList<ILaunchParameter> newParameterInfos,
			ArrayList<ILaunchParameter> existingParameterInfos) {
		
	}

	@Override
	public ILaunchParameter.ParameterType getParamaterType() {
	  return ILaunchParameter.ParameterType.LAUNCHING;
	}

	@Override
	public ArrayList<String> getNonModifiableParameterNames() {
		return null;
	}

	@Override
	public ArrayList<String> getNonDeletableParameterNames() {
		return null;
	}
	
}
