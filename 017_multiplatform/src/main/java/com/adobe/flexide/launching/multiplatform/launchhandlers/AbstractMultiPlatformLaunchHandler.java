/*
 * Base class for multi-platform launch handlers. It supplies defaults: run, debug and profile are
 * enabled, a launch is needed only in debug, and application data may be cleared. It also gives
 * subclasses helpers for building a package: merging files from packaging contributors, finding
 * the ANE folder and native SDK path through the platform's ANE handler, changing the app
 * descriptor for reduced-size and ANE packaging, and resolving build target names. The
 * packaging-parameter methods pass the platform id and selected build target to
 * ActionscriptBuildTargetSettingsHelper and AIRPackageParameterModificationHelper. Subclasses
 * assign fSystemProcess and modificationPackageHelper, and getModifiedDestingation reads the
 * latter.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter.ParameterType;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexide.launching.AbstractLaunchHandler;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformReducedSizePackageHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchManager;
import org.osgi.framework.Version;

public abstract class AbstractMultiPlatformLaunchHandler extends AbstractLaunchHandler
		implements IMultiPlatformLaunchHandler
{
	/**
	 * Returned by getSystemProcess; stays null unless a subclass assigns it.
	 */
	protected Process fSystemProcess;
	/**
	 * Not assigned in this class; getModifiedDestingation passes it to the helper as is.
	 */
	protected AIRPackageParameterModificationHandler modificationPackageHelper;
	
	public boolean canClearApplicationData()
	{
		return true;
	}
	
	public boolean isEnabledForLaunchMode(String mode)
	{
		// Any other mode gives false; mode must be non-null because equals is called on it.
		if(mode.equals(ILaunchManager.RUN_MODE) || mode.equals(ILaunchManager.DEBUG_MODE) || mode.equals(ILaunchManager.PROFILE_MODE))
		{
			return true;
		}
		return false;
	}

	public boolean isLaunchNeeded(IFlexLaunchConfiguration launchConfiguration, String mode)
	{
		// Only debug mode needs a launch here; run and profile return false.
		if (mode.equals(ILaunchManager.DEBUG_MODE))
		{
			return true;
		} else
		{
			return false;
		}
	}



	/**
	 * 
	 * This method will retrieve the list of complete files that has to be packaged and will be
	 * contributed by contributor's as part of the package. In case there are no extensions, or there
	 * are no files that has to be contributed, it will return the files as passed.
	 * @param project
	 * @param filesToPackage
	 * @param isLaunchOnDevice
	 * @return
	 */
	protected IFile[] getAllFilesToPackage(IMultiPlatformActionScriptProject project,IFile[] filesToPackage,boolean isLaunchOnDevice)
	{
		// Files from each contributor are gathered, and null results are skipped. If any were
		// added, the originals are appended after them, giving contributions first and originals
		// last, with no duplicates removed. For example, contributions [a] and null with originals
		// [x, y] give [a, x, y]. With no contributions, or no contributor array, the same input
		// array comes back.
		IMultiPlatformPackagingContributor[] packagingexts = MultiPlatformPackagingContributorManager.getManager().getPlatformPackagingExtensions();
		if(packagingexts != null)
		{
			ArrayList<IFile> addedFiles = new ArrayList<IFile>();

			for(int i=0;i<packagingexts.length;i++)
			{
				Collection<IFile> files = packagingexts[i].contributeFilesToPackage(project, filesToPackage,isLaunchOnDevice);
				if(files != null)
				{
					addedFiles.addAll(files);
				}
			}

			if(!addedFiles.isEmpty())
			{
				for(int i=0;i<filesToPackage.length;i++)
				{
					addedFiles.add(filesToPackage[i]);
				}
				return addedFiles.toArray(new IFile[0]);
			}
			else
				return filesToPackage;
		}
		else
			return filesToPackage;
	}

	/**
	 * 
	 * This method will retrieve the folder of the .ANE files that need to be packaged for the given
	 * project, platform and buildTarget
	 * @param project
	 * @param platformId
	 * @param buildTargetName
	 * @return
	 */
	protected IPath getANEFolder(IActionScriptProject project, String platformId,String buildTargetName)
	{
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		// A platform with no ANE handler has no ANE folder, so the result is null.
		if(platformANEHandler != null)
			return platformANEHandler.getANEFolder(project, buildTargetName, false);
		else
			return null;
	}

	/**
	 * 
	 * This will return the native SDK folder path provided by the platform's ANE handler.
	 * @param project
	 * @param platformId
	 * @param buildTargetName
	 * @return
	 */
	protected String getNativeSDKFolderPath(IActionScriptProject project,String platformId,String buildTargetName)
	{

		// Non-AIR projects and platforms without an ANE handler both return null.
		if(project instanceof IAIRBasedProject)
		{
			IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
			if(platformANEHandler != null)	
				return platformANEHandler.getNativeSDKFolderPath((IAIRBasedProject)project, buildTargetName);
		}
		return null;
	}

	
	protected boolean applyPackagingDetails(IActionScriptProject project, IFile appXml,String platformId,String launchConfigBuildTargetName,String selectedBuildTargetName,boolean checkNeeded)
	{
		// The reduced-size changes are applied to appXml first and always, whatever the ANE step
		// decides. Only the ANE step's result is returned.
		handleReducedSizeModifications(project, appXml, platformId, selectedBuildTargetName);
		
		boolean proceed = handleANEPackagingDetails(project, appXml, platformId,launchConfigBuildTargetName,selectedBuildTargetName,checkNeeded);
		
		return proceed;
	}

	private void handleReducedSizeModifications(IActionScriptProject project, IFile appXml,String platformId,String buildTargetName)
	{
		// The project is cast to IAIRBasedProject, so callers must pass an AIR-based project.
		MultiPlatformReducedSizePackageHandler.handleReducedSizedPackaging((IAIRBasedProject)project, platformId, buildTargetName, appXml);
	}

	/**
	 * 
	 * @param project
	 * @param appXml
	 * @param platformId
	 * @param launchConfigBuildTargetName
	 * @param selectedBuildTargetName
	 * @param checkNeeded
	 * @return - True if package can be created, i.e app-xml is edittable
	 */
	protected boolean handleANEPackagingDetails(IActionScriptProject project, IFile appXml,String platformId, String launchConfigBuildTargetName,String selectedBuildTargetName,boolean checkNeeded)
	{
		
		// Starts as true, so a platform with no ANE handler always proceeds and its descriptor
		// gets no ANE changes.
		boolean proceed=true;
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		
		if(platformANEHandler != null)
		{
			if(checkNeeded)
			{
				// When checkNeeded is set, the handler's error-message check decides. If it
				// returns false, appXml is left without the ANE changes.
				proceed = platformANEHandler.showAnePackagingErrorMessage(project,launchConfigBuildTargetName,selectedBuildTargetName,null);
			}
			
			if(proceed)
				platformANEHandler.modifyAppXMLforPackaging(project, appXml,selectedBuildTargetName);
		}
		return proceed;
	}

	public Process getSystemProcess()
	{
		return fSystemProcess;
	}

	protected String getSelectedBuildTargetName(IFlexLaunchConfiguration launchConfiguration)
	{
		String currentLaunchBuildTargetName = null;

		if(launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
		{
			currentLaunchBuildTargetName = ((IMultiPlatformLaunchConfiguration)launchConfiguration).getBuildTargetName();
			// A null or empty name on the configuration falls back to the selected platform's
			// default build target. For example, "" resolves to getDefaultBuildTargetName().
			// Configurations that are not multi-platform give null.
			if((currentLaunchBuildTargetName == null) || (currentLaunchBuildTargetName.length() == 0))
			{
				currentLaunchBuildTargetName = getSelectedPlatform((IMultiPlatformLaunchConfiguration)launchConfiguration).getDefaultBuildTargetName();
			}
		}
		return currentLaunchBuildTargetName;
	}

	
	private IPlatform getSelectedPlatform(IMultiPlatformLaunchConfiguration launchConfiguration)
	{
		return launchConfiguration.getPlatform();
	}
	protected String getLaunchConfigBuildTargetName(IFlexLaunchConfiguration launchConfiguration)
	{
		String currentLaunchBuildTargetName = null;
		// The configuration's own contents are not read: a multi-platform configuration gets
		// getStandardBuildTargetName(), and any other configuration gets null.
		if(launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
		{
			currentLaunchBuildTargetName = getStandardBuildTargetName();
		}
		return currentLaunchBuildTargetName;
	}
	public ArrayList<ILaunchParameter> getLaunchParameters(	IFlexLaunchConfiguration launchConfiguration,LaunchMode launchMode, boolean provideNonPresentValuesAlso) {
		// Default with no launch parameters; subclasses that support parameters override this and
		// the two methods below.
		return null;
	}
	
	public String getCommandString(IFlexLaunchConfiguration launchConfiguration,LaunchMode launchMode, 
								   ILaunchParameter[] standardParameters, INewLaunchParameter[] addedParameters,
								   ILaunchParameter[] modifiedParameters) 
	{
		return null;
	}
	public boolean isAdditionalParameterSupported() {
		return false;
	}
	
	public void setUpdatedParameterInfo(IFlexLaunchConfiguration launchConfiguration, ArrayList<ILaunchParameter> newParameters, ArrayList<ILaunchParameter> edittedParameters)
	{
		if(launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
		{
			String platformId = getSelectedPlatform((IMultiPlatformLaunchConfiguration)launchConfiguration).getPlatformId();
			// Saves new and edited parameters into the build-settings working copy for this
			// platform and the selected build target, using ParameterType.PACKAGING directly
			// rather than getParamaterType().
			ActionscriptBuildTargetSettingsHelper.addChangesToBuildSettignsWorkingCopy(launchConfiguration.getProject(),platformId,
																getSelectedBuildTargetName(launchConfiguration) ,newParameters,edittedParameters,ParameterType.PACKAGING);
		}
	}
	
	public ILaunchParameter[] getModifiedParameters(IFlexLaunchConfiguration launchConfiguration)
	{
		if(launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchConfiguration multiLaunchconfiguration = (IMultiPlatformLaunchConfiguration)launchConfiguration;
			// The lookup uses getParamaterType(), so a subclass that overrides it changes which
			// parameters come back. The project must be AIR-based because of the cast.
			return ActionscriptBuildTargetSettingsHelper.getModifiedParameters((IAIRBasedProject)multiLaunchconfiguration.getProject(), 
							multiLaunchconfiguration.getPlatform().getPlatformId(), getSelectedBuildTargetName(multiLaunchconfiguration), getParamaterType());
		}
		return null;
	}
	
	public ILaunchParameter[] getAddedParameters(IFlexLaunchConfiguration launchConfiguration)
	{
		if(launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchConfiguration multiLaunchconfiguration = (IMultiPlatformLaunchConfiguration)launchConfiguration;
			return ActionscriptBuildTargetSettingsHelper.getAddedParameters((IAIRBasedProject)multiLaunchconfiguration.getProject(),
							multiLaunchconfiguration.getPlatform().getPlatformId(), getSelectedBuildTargetName(multiLaunchconfiguration), getParamaterType());
		}
		return null;
	}
	
	public AIRPackageParameterModificationHandler getModificationPackageHandler(ILaunchParameter[] addedParameters,ILaunchParameter[] modifiedParameters)
	{
		return AIRPackageParameterModificationHelper.getModificationPackageHandler(addedParameters,modifiedParameters);
	}
	
	public ParameterType getParamaterType()
	{
		return ParameterType.PACKAGING;		
	}
	public ArrayList<String> getNonModifiableParameterNames() {
		// A new list is built on each call, so callers may change it freely. All four names here
		// also appear in the non-deletable list below.
		ArrayList<String> modifiableParameters = new ArrayList<String>();
		modifiableParameters.add("-listen");
		modifiableParameters.add("-connect");
		modifiableParameters.add("-storepass");
		modifiableParameters.add("-keystore");
		return modifiableParameters;
	}
	
	public ArrayList<String> getNonDeletableParameterNames() 
	{
		ArrayList<String> modifiableParameters = new ArrayList<String>();
		// On top of the non-modifiable names, this list also protects -target, -storetype and the
		// APP_DESCRIPTOR and APPLICATION entries.
		modifiableParameters.add("-target");
		modifiableParameters.add("-listen");
		modifiableParameters.add("-connect");
		modifiableParameters.add("-storepass");
		modifiableParameters.add("-storetype");
		modifiableParameters.add("-keystore");
		modifiableParameters.add("APP_DESCRIPTOR");
		modifiableParameters.add("APPLICATION");
		return modifiableParameters;
	}
	
	protected File getModifiedFile(String parmaeterName,File originalFile, 
										AIRPackageParameterModificationHandler parameterModificationHandler)
	{
		return AIRPackageParameterModificationHelper.getModifiedFile(parmaeterName, originalFile, parameterModificationHandler);
	}
	
	protected IPath getModifiedDestingation(IPath destination)
	{
		// The destination is looked up under the APPLICATION parameter name, using whatever
		// modificationPackageHelper holds at call time.
		return AIRPackageParameterModificationHelper.getModifiedPath("APPLICATION", 												destination, 
												modificationPackageHelper);
	}
	protected String getModifiedParameterString(String parameterName,String parameterOriginalValue,
                                                AIRPackageParameterModificationHandler paramterModifcationHandler)
	{
		return AIRPackageParameterModificationHelper.getModifiedParameterString(parameterName, parameterOriginalValue, paramterModifcationHandler);
	}
	
	public boolean isFileDifferent(File originalFile,File modifiedFile)
	{
		return AIRPackageParameterModificationHelper.isFileDifferent(originalFile, modifiedFile);
	}
	
	protected Path getAppXMLAbsolutePath(IMultiPlatformActionScriptProject project, File modifiedAppXMl)
	{
		// Builds a path from the file's absolute location, drops its first segment, and looks up
		// the rest as a member of the project.
		Path modifiedPath = new Path(modifiedAppXMl.getAbsolutePath());
		
		String[] segments = modifiedPath.segments();
		if(segments != null && segments.length != 0)
		{
			if(segments[0].equals(project.getProject().getName()))
			{
			}
		}
		// The first segment is removed whatever it contains, and the rest is treated as relative
		// to the project.
		modifiedPath = new Path(modifiedPath.removeFirstSegments(1).toOSString());
		IResource resourceFile = project.getProject().findMember(modifiedPath);
		Path path = null;
		// If the lookup finds a project resource, its file-system location is used; otherwise the
		// file's own path is returned unchanged.
		if(resourceFile != null)
		{
			path = new Path(resourceFile.getLocation().toOSString());
		}
		else
		{
			path = new Path(modifiedAppXMl.getPath());
		}
		
		return path;
	}
    
    protected boolean isAIRSdkVersionLess(IActionScriptProject project,Version requriedVersion) {
        return ProjectUtil.isAIRSdkVersionLess(project, requriedVersion);
    }
    @Override
    public IStatus validate(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode)
    {
    	// The launch mode is dropped, and the one-argument validate decides the result.
    	return validate(launchConfiguration);
    }

}
