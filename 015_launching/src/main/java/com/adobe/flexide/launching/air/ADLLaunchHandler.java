/*
 * Launches an AIR application through the AIR debug launcher in run or debug mode, and sets up
 * native extensions (ANEs) for it. preLaunchCheck runs first and stops the launch if the
 * configured launcher or runtime directory is missing. launch reads the user's added and edited
 * launch parameters and builds the URL and AIRLaunchInfo through getLaunchParametersInternal,
 * which also applies the platform's ANE folder and profile. It then rewrites the application XML
 * and hands off to the fdb session manager. The platformId field is shared state: it selects the
 * ANE handler, keys the stored parameters and doubles as the selected build target name, so
 * setPlatformId must be called before launching with anything other than "default".
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.AppXMLFileModificationHelper;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.AbstractFdbLaunchDelegate;
import com.adobe.flexide.launching.AbstractFdbLaunchHandler;
import com.adobe.flexide.launching.FlexLaunchStatus;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.LaunchingUtils;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.SessionManager2;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStatusHandler;

public class ADLLaunchHandler extends AbstractFdbLaunchHandler {
	
	/**
	 * Returned by getId as this handler's identifier.
	 */
	private static final String ID = "com.adobe.flexide.launching.ADLLaunchHandler";
	/**
	 * Keys both the platform ANE handler lookup and the build-target parameter settings;
	 * getSelectedBuildTargetName also returns it, so web target and platform always match unless a
	 * subclass overrides.
	 */
	private String platformId = "default";
	/**
	 * Never reassigned here, so the native target name passed to the ANE packaging check is always
	 * "default" unless getLaunchConfigBuildTargetName is overridden.
	 */
	private String buildTargetName = "default";
	
	/**
	 * Affects every later call on this instance, including parameter lookup and ANE handling, so
	 * set it before preLaunchCheck or launch.
	 */
	public void setPlatformId(String platformId)
	{
		this.platformId = platformId;
	}
	
	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, IProgressMonitor monitor)
			throws CoreException {
		
        // Verify that the AIR launcher and runtime can be found
		String errorText = null;
	    // Stays null when the configuration is not an IApolloLaunchConfiguration or the lookup
	    // throws; in both cases the launcher and runtime checks below are skipped, and only the
	    // thrown CoreException produces an error.
	    IPath airFile = null;
	    try
	    {
	    	if( launchConfiguration instanceof IApolloLaunchConfiguration)
		    {
	    		airFile = LaunchingUtils.getAIRDir((IApolloLaunchConfiguration)launchConfiguration);
	    	}
	    }
	    catch(CoreException e)
	    {
	    	errorText = e.getLocalizedMessage();
	    }
	    if(airFile != null)
	    {
		    // The cast holds because airFile can only be non-null after the instanceof test above
		    // succeeded.
		    final AIRLaunchInfo defaultInfo = LaunchingUtils.getAIRLaunchInfo((IApolloLaunchConfiguration)launchConfiguration, launchMode);
			if(defaultInfo != null)
			{
				File executableFile = defaultInfo.airDebugLauncher;
				// A null launcher path passes; only a path that is set but missing fails, and the
				// runtime directory is checked only when the launcher passed, so at most one error
				// is reported.
				if(executableFile != null && !executableFile.exists())
				{
					errorText = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.fileDoesNotExist"),
							executableFile);
				}
				else
				{
					File runtimeDir = defaultInfo.airRuntimeDir;
					if(runtimeDir != null && !runtimeDir.exists())
					{
						errorText = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.dirDoesNotExist"),
								runtimeDir);

					}
				}
			}
	    }
	    if(errorText != null)
	    {
	    	String errorTextFinal = errorText;
	    	IStatusHandler promptStatusHandler = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
	        // Without a prompt handler the launch is still aborted, just silently.
	        if (promptStatusHandler != null) 
	        {
	        	promptStatusHandler.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, errorTextFinal);
	        }
	         // Do not continue the launch
	         return false;
	    }
	    return true;
	}

	@Override
	public Session launch(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		boolean proceedWithLaunch = true;
		
		// The whole launch counts as 100 work units; the finally block always closes the task,
		// including on the early return.
		monitor.beginTask("", 100); //$NON-NLS-1$

		try
		{
			// Both arrays are null for projects that are not AIR-based; the helper then builds the
			// modification handler from whatever is present.
			ILaunchParameter[] addedParameters = getAddedParameters(launchConfiguration);
			ILaunchParameter[] modifiedParameters = getModifiedParameters(launchConfiguration);
			AIRPackageParameterModificationHandler modificationPackageHelper = getModificationPackageHandler(addedParameters, modifiedParameters);
			
			// Passing true lets the ANE packaging dialog block the launch; getLaunchParameters
			// passes false so previewing parameters never shows it. The cast requires an
			// IApolloLaunchConfiguration.
			ADLLaunchParameters launchParameters = getLaunchParametersInternal((IApolloLaunchConfiguration)launchConfiguration, launchMode, true, modificationPackageHelper);
			final String url = launchParameters.getLaunchURL();
			final AIRLaunchInfo airInfo = launchParameters.getLaunchInfo();
			// The debugger library calls this back with the launch's IOException, or null when
			// nothing went wrong; a CoreException from the status handler is logged because notify
			// cannot throw it.
			ILaunchNotification cb = new ILaunchNotification() 
			{
			    public void notify(IOException ioe) 
			    {
			    	try
			    	{
				        if (ioe != null) 
				        {
				        	String errorMessage;
				        	// CommandLineException carries the launcher's command-line output,
				        	// which LaunchingUtils turns into readable text instead of the bare
				        	// exception message.
				        	if( ioe instanceof CommandLineException)
				        	{
				        		errorMessage = LaunchingUtils.getCommandLineExceptionText((CommandLineException)ioe);
				        	}
				        	else
				        	{
				        		errorMessage = ioe.getLocalizedMessage();
				        	}
				            IStatusHandler promptStatusHandler = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
				            if (promptStatusHandler != null) 
				            {
				                promptStatusHandler.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, errorMessage);
				            }
				        }
			    	}
			    	catch(CoreException e)
			    	{
			    		GlobalLog.log(null, e);
			    	}
			    }
			};
			
			SessionManager mgr = getSessionManager();
			
			// False when the user declined launching with outdated ANEs; the cancelled monitor and
			// null session tell the caller the launch was aborted.
			proceedWithLaunch = launchParameters.isProceedWithNativeExtension();
			if( !proceedWithLaunch )
			{
				// Mark the monitor as canceled so the launch is treated as aborted
				monitor.setCanceled(true);
				monitor.done();
				return null;
			}
			
			// Modify the app XML parameters that can be modified in the launch context
			modifyAppXMLforPackaging(launchConfiguration, (IActionScriptProject) launchConfiguration.getProject(), url);
			
			IProgress launchProgressCallback = createFdbProgressMonitor(mgr, monitor);
			
			// Use the run-only launch API when running and it is available, otherwise use the regular launch
			try
			{
				Session session = null;
				// In run mode with a SessionManager2, only a system process is started and stored
				// in the inherited fSystemProcess, so null is returned as the session; otherwise a
				// full session is launched, with debugging on only for DEBUG.
				if( launchMode == LaunchMode.RUN && mgr instanceof SessionManager2)
				{
					fSystemProcess = ((SessionManager2)mgr).launchForRun(url, airInfo, launchProgressCallback, cb);
				}
				else
				{
					session = mgr.launch(url, airInfo, launchMode == LaunchMode.DEBUG, launchProgressCallback, cb);
				}
				
				return session;
			} 
			catch (IOException e) 
			{
				// Launch I/O failures leave as the exception built by LaunchingUtils from the
				// error and monitor.
				throw LaunchingUtils.convertFdbException(e, monitor);
			} 			
		}
	    finally
	    {
			monitor.done();
	    }
	}
	
	private ADLLaunchParameters getLaunchParametersInternal(IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode, 
			boolean nativeExtensionCheckNeeded, AIRPackageParameterModificationHandler modificationPackageHelper) 
	{
		// Collects URL, launch info, mode and the ANE go-ahead into one object shared by launch
		// and getLaunchParameters.
		ADLLaunchParameters parametersInfo = new ADLLaunchParameters();
		String url = launchConfiguration.getLaunchURL(launchMode, false);
		// Runs the launch URL through PathUtils' Windows URL-encoding adjustment before it is
		// stored.
		url = PathUtils.adjustUrlForWindowsEncodingProblem(url, false);
		parametersInfo.setLaunchURL(url);
		
		// May be null; applyNativeExtensionDetails then returns true without touching anything.
		AIRLaunchInfo airInfo = getAIRLaunchInfo(launchConfiguration, launchMode);
		String webTargetName = getSelectedBuildTargetName(launchConfiguration);
		String nativeTargetName = getLaunchConfigBuildTargetName(launchConfiguration);
		String launchPlatformId = getLaunchPlatformId(launchConfiguration);
		// Check if there are outdated ANEs that cannot be launched
		boolean proceedWithLaunch = applyNativeExtensionDetails(launchConfiguration.getProject(), airInfo, launchPlatformId, nativeTargetName, webTargetName, nativeExtensionCheckNeeded);
		
		parametersInfo.setProceedWithNativeExtension(proceedWithLaunch);
		parametersInfo.setLaunchInfo(airInfo);
		parametersInfo.setLaunchMode(launchMode);
		
		// Layers the user's added and edited parameters over the defaults; the handler is null
		// when called from getLaunchParameters.
		parametersInfo.applyModification(modificationPackageHelper);
		return parametersInfo;
	}
	
	/**
	 * Overridable; by default the handler's own platformId.
	 */
	protected String getLaunchPlatformId(IFlexLaunchConfiguration launchConfiguration) {
		// Use the platform id set on this handler
		return platformId;
	}

	/**
	 * Mutates airInfo in place: sets extDir and forces an extended profile whenever an ANE folder
	 * exists, and returns false only when the packaging check refuses.
	 */
	private static boolean applyNativeExtensionDetails(IActionScriptProject airProject, AIRLaunchInfo airInfo, String platformId, String nativeTargetName, String webTargetName, boolean nativeExtensionCheckNeeded) 
	{
		if( airInfo == null )
			return true;
		boolean proceedWithLaunch = true;
		
		// With no ANE handler for this platform the launch proceeds and airInfo is left as it was.
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		if( platformANEHandler != null )
		{
			if(nativeExtensionCheckNeeded)
			{
				proceedWithLaunch = platformANEHandler.showAnePackagingErrorMessage(airProject, nativeTargetName, webTargetName, null); // no progress monitor when checking on launch	
			}
			if( proceedWithLaunch )
			{
				// Fetch the ANE folder after the check, since the ANEs may have changed
				IPath aneFolder = platformANEHandler.getANEFolder(airProject, webTargetName, true);
				if( aneFolder != null )
				{
					airInfo.extDir = aneFolder.toOSString();
					
					// If we are doing an extended launch, make sure we're in an extended profile.
					if( airInfo.profile != null && airInfo.profile.equals("mobileDevice"))
					{
						airInfo.profile = "extendedMobileDevice";
					}
					if( airInfo.profile == null || !airInfo.profile.equals("extendedMobileDevice"))
					{
						airInfo.profile = "extendedDesktop";
					}
				}
			}
		}
		return proceedWithLaunch;
	}
	
	/**
	 * Lets the platform's ANE handler patch the launched app XML for the selected build target;
	 * does nothing when no handler exists for platformId.
	 */
	private void handleANEXMLModifications(IAIRBasedProject airProject,	IFlexLaunchConfiguration launchConfiguration, IFile launchFile) {
		ANEPackageHandler nativeExtensionHandler = ANEPackageHandler.getHandler();
		if( nativeExtensionHandler != null )
		{
			IANEPackageHandler platformANEHandlder = nativeExtensionHandler.getPlatformANEHandlder(platformId);
			if( platformANEHandlder != null )
			{
				platformANEHandlder.modifyAppXMLforPackaging(airProject, launchFile, getSelectedBuildTargetName(launchConfiguration));
			}
		}
	}
	
	/**
	 * Hook for subclasses to adjust the app XML for reduced-size launches; the base launch needs
	 * no change.
	 */
	protected void handleReducedSizeXMLModifications(IActionScriptProject project, IFile appXml, IFlexLaunchConfiguration launchConfiguration)
	{
		// Do nothing
	}
	
	/**
	 * Only AIR-based projects whose URL maps to an app XML file in the project are modified, and
	 * ANE edits run before the reduced-size hook so the hook sees them.
	 */
	private void modifyAppXMLforPackaging(IFlexLaunchConfiguration launchConfiguration, IActionScriptProject project, String url) {

		if( project instanceof IAIRBasedProject)
		{
			IAIRBasedProject airProject = (IAIRBasedProject)project;
			// Get the current app XML
			IFile launchFile = AppXMLFileModificationHelper.getFileForURL(airProject, url);
			if( launchFile == null )
				return ;
			
			handleANEXMLModifications(airProject, launchConfiguration, launchFile);
			handleReducedSizeXMLModifications(project, launchFile, launchConfiguration);
		}
	}

	/**
	 * Overridable source of the launch info, used by getLaunchParametersInternal.
	 */
	protected AIRLaunchInfo getAIRLaunchInfo(
			IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode) {
		return LaunchingUtils.getAIRLaunchInfo(launchConfiguration, launchMode);
	}
	
	@Override
	public String getName() {
		
		return Messages.getString("ADLLaunchHandler.Name");
	}

	@Override
	public String getId() {
		return ID;
	}

	/**
	 * Returns the platform id as the target name, tying parameter storage and ANE folder lookup to
	 * the platform.
	 */
	protected String getSelectedBuildTargetName(
			IFlexLaunchConfiguration launchConfiguration) {
		return platformId;
	}

	protected String getLaunchConfigBuildTargetName(IFlexLaunchConfiguration launchConfiguration)
	{
		return buildTargetName;
	}

	@Override
	public ArrayList<ILaunchParameter> getLaunchParameters(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, boolean provideNonPresentValuesAlso)
	{
		// Builds parameters without the ANE dialog and without user edits, giving the unmodified
		// values for display.
		ADLLaunchParameters parametersInfo = getLaunchParametersInternal((IApolloLaunchConfiguration)  launchConfiguration, launchMode, false, null);
		if( parametersInfo != null)
		{
			return parametersInfo.getLaunchParameters();
		}
		return null;
	}

	@Override
	public String getCommandString(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode,
			ILaunchParameter[] standardParameters,
			INewLaunchParameter[] addedParameters,
			ILaunchParameter[] modifedParameters)
	{
		// This handler offers no command-line preview.
		return null;
	}
	
	@Override
	public void setUpdatedParameterInfo(IFlexLaunchConfiguration launchConfiguration, ArrayList<ILaunchParameter> newParameters, ArrayList<ILaunchParameter> edittedParameters)
	{
		// Stores the user's new and edited parameters in the project's build settings working copy
		// as LAUNCHING parameters, under the same platform and target keys that getAddedParameters
		// and getModifiedParameters read back.
		ActionscriptBuildTargetSettingsHelper.addChangesToBuildSettignsWorkingCopy(launchConfiguration.getProject(), 
				getLaunchPlatformId(launchConfiguration), 
				getSelectedBuildTargetName(launchConfiguration), 
				newParameters, 
				edittedParameters,
				ILaunchParameter.ParameterType.LAUNCHING);
	}

	public AIRPackageParameterModificationHandler getModificationPackageHandler(
			ILaunchParameter[] addedParameters, ILaunchParameter[] modifiedParameters) {
		
		return AIRPackageParameterModificationHelper.getModificationPackageHandler(addedParameters, modifiedParameters);
	}

	/**
	 * Edited values saved by setUpdatedParameterInfo, read under the same platform and target
	 * keys.
	 */
	public ILaunchParameter[] getModifiedParameters(
			IFlexLaunchConfiguration launchConfiguration) {
		
		// Returns null for projects that are not AIR-based.
		if( !(launchConfiguration.getProject() instanceof IAIRBasedProject) )
			return null;
		
		return ActionscriptBuildTargetSettingsHelper.getModifiedParameters((IAIRBasedProject) launchConfiguration.getProject(), 
				getLaunchPlatformId(launchConfiguration),
				getSelectedBuildTargetName(launchConfiguration),
				getParamaterType());
	}

	/**
	 * Parameters the user added, read under the same keys as the edited ones.
	 */
	public ILaunchParameter[] getAddedParameters(
			IFlexLaunchConfiguration launchConfiguration) {
		
		// Returns null for projects that are not AIR-based.
		if( !(launchConfiguration.getProject() instanceof IAIRBasedProject) )
			return null;

		return ActionscriptBuildTargetSettingsHelper.getAddedParameters((IAIRBasedProject) launchConfiguration.getProject(), 
				getLaunchPlatformId(launchConfiguration),
				getSelectedBuildTargetName(launchConfiguration),
				getParamaterType());
	}

	/**
	 * Only the launch mode is locked; it comes from the launch itself and cannot be edited.
	 */
	@Override
	public ArrayList<String> getNonModifiableParameterNames() 
	{
		ArrayList<String> nonModifiableParameters = new ArrayList<String>();
		nonModifiableParameters.add(ADLLaunchParameters.LAUNCH_MODE);
		return nonModifiableParameters;
	}

	/**
	 * These four parameters make up the URL, mode, launcher and runtime that every launch needs,
	 * so they cannot be removed.
	 */
	@Override
	public ArrayList<String> getNonDeletableParameterNames() 
	{
		ArrayList<String> nonDeletableParameters = new ArrayList<String>();
		nonDeletableParameters.add(ADLLaunchParameters.LAUNCH_MODE);
		nonDeletableParameters.add(ADLLaunchParameters.LAUNCH_URL);
		nonDeletableParameters.add(ADLLaunchParameters.AIRLaunchInfo_AirDebugLauncher);
		nonDeletableParameters.add(ADLLaunchParameters.AIRLaunchInfo_AirRuntimeDir);
		return nonDeletableParameters;
	}
}
