/*
 * Launches a multi-platform application locally rather than on a device, delegating the actual
 * start to the ADLLaunchHandler superclass. Before delegating, launch optionally deletes the
 * application's local storage folder, records the platform id, and rewrites the application id in
 * the generated launch descriptor through MultiPlatformLaunchHelper. validate requires that the
 * configuration names a device known to the plugin's device preferences. The build target resolves
 * in this order: the configuration's own target, then the platform's default, then "desktop".
 * getPlatformId is the common source of the platform id for launching, reduced-size packaging and
 * the inherited platform-id lookup.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModel;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.CSIDL;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.air.ADLLaunchHandler;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformReducedSizePackageHandler;
import com.adobe.flexide.project.multiplatform.devices.IDevice;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.Session;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

public class MultiPlatformADLLaunchHandler extends ADLLaunchHandler implements IMultiPlatformLaunchHandler
{
	/**
	 * Appended after the "<appId>.<publisherId>" folder under the per-user data folder to form the
	 * directory that clearAppStorage deletes.
	 */
	private static final String LOCAL_STORE_FOLDER = "Local Store"; //$NON-NLS-1$
	private static final String ID = "com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler";

    /**
     * Returns all items from the plugin's device preferences, cast through Object to IDevice[];
     * the project and monitor arguments are not consulted.
     */
    public IDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor)
    {
        IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
        
        return (IDevice[])(Object)devicePreferences.getItems();
    }
	
	public String getName()
	{
		return Messages.getString( "ADLLaunchHandler.Name" ); //$NON-NLS-1$
	}
	
    /**
     * false marks this as a local launch, which matches getDebugPort returning -1 and
     * isDebugConnectionReversed returning false.
     */
    public boolean isLaunchOnDevice()
    {
        return false;
    }
    
    public String getId()
    {
        return ID;
    }

    /**
     * Valid only when the configuration names a device and the device preferences hold an item
     * under that name. A null, empty or unknown name yields an ERROR status with the
     * deviceRequired message. The found item is cast to IVirtualDevice.
     */
    public IStatus validate(IFlexLaunchConfiguration launchConfiguration)
    {
        MultiPlatformLaunchConfiguration mpLaunchConfiguration = new MultiPlatformLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
        String deviceName = mpLaunchConfiguration.getDeviceName();
        
        IVirtualDevice virtualDevice = null;
        
        if (deviceName != null && deviceName.length() > 0)
        {
            IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
            virtualDevice = (IVirtualDevice)devicePreferences.getItem(deviceName);
        }
        if (virtualDevice == null)
            return new Status(IStatus.ERROR, "com.adobe.flexide.launching.multiplatform", Messages.getString("MultiPlatformADLLaunchHandler.deviceRequired"));  //$NON-NLS-1$ //$NON-NLS-2$

        return Status.OK_STATUS;
    }

    /**
     * The configuration must be an IMultiPlatformLaunchConfiguration, or the first cast throws
     * ClassCastException. Storage is cleared, the platform id is recorded and the descriptor is
     * rewritten, all before super.launch runs, so the superclass starts with the updated
     * descriptor.
     */
    public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor) throws CoreException
    {
    	IMultiPlatformLaunchConfiguration config = (IMultiPlatformLaunchConfiguration)launchConfiguration;
    	 if (config.isClearApplicationData())
     	{
    		 clearAppStorage(config.getApplication(), config.getProject(), launchMode);
     	}
    	 
        // The inherited setter stores the id for use during the superclass launch.
        setPlatformId(getPlatformId(launchConfiguration));
    	
    	// update the application descriptor with the modified AppId.
    	MultiPlatformLaunchHelper.applyModifiedAppIdToLaunchAppXML((IAIRBasedProject)config.getProject(),
                            config.getModifiedAppId(config.getApplication().getProjectRelativePath().toOSString()), 
                            getLaunchXML((IAIRBasedProject)config.getProject(), config, launchMode));

        return super.launch( launchConfiguration, launchMode, launch, monitor );
    }

	/**
	 * Makes the application file source-relative, then asks the project for the launch descriptor
	 * for this mode in its output container; clearAppStorage performs the same lookup.
	 */
	private IFile getLaunchXML(IAIRBasedProject project,
			IMultiPlatformLaunchConfiguration config, LaunchMode launchMode) {
		IFile application = config.getApplication();
		IPath srcRelativeAppPath = project.makeSourceRelativePath(application);
		IFile appXml =  project.getLaunchApplicationXml(launchMode,srcRelativeAppPath, project.getOutputContainer());
		return appXml;
	}

	/**
	 * Uses the platform's own id when a platform is set, otherwise the inherited lookup; other
	 * configuration types give null. super is called explicitly because the override of
	 * getLaunchPlatformId delegates back here, so a plain call would recurse forever.
	 */
	private String getPlatformId(IFlexLaunchConfiguration launchConfiguration) {
		if (launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
        {
            IMultiPlatformLaunchConfiguration config = (IMultiPlatformLaunchConfiguration) launchConfiguration;
    		if(config.getPlatform() != null)
    		{
    			String launchPlatformId = config.getPlatform().getPlatformId();
                return launchPlatformId;
    		}
    		return super.getLaunchPlatformId(launchConfiguration);
        }
		return null;
	}

    /**
     * The storage folder name is the descriptor's appId, plus "." and the publisherId when that is
     * non-empty. For example, appId "com.example.App" with publisher "ABC" deletes "<data
     * folder>/com.example.App.ABC/Local Store". Any exception is logged and swallowed, so a
     * failure here never stops the launch.
     */
    private void clearAppStorage(IFile applicationFile, IActionScriptProject project, LaunchMode launchMode) 
    {
        try
        {
            IFile appXml = ((IAIRBasedProject)project).getLaunchApplicationXml(launchMode, project.makeSourceRelativePath(applicationFile),
            																	project.getOutputContainer());
            IApplicationXMLModel appXMLModel = ApolloProjectCore.getAppXMLModel(appXml.getLocation());
            
            String publisherId = appXMLModel.getPublisherId();
            String appId = appXMLModel.getAppId();
            
            String appStorageDirName = appId;
            if(publisherId != null && publisherId.length() > 0)
            {
                appStorageDirName += "." + publisherId; //$NON-NLS-1$
            }
            
            String appStoragePath = null;
            String os = System.getProperty("os.name");
            
            // Any os.name containing "win", ignoring case, selects the Windows application-data
            // folder; every other OS takes the else branch.
            if(os.toLowerCase().contains("win")) //$NON-NLS-1$
            {
                appStoragePath = OSNative.getSpecialFolderPath(CSIDL.CSIDL_APPDATA, false) + File.separator + appStorageDirName + File.separator + LOCAL_STORE_FOLDER;

            }
            else
            {
                // four-character folder type 'pref'
                int CSIDL_MAC_PREFERENCES = 0x70726566;
                // A null or empty folder path leaves appStoragePath null, so nothing is deleted.
                String specialFolderPath = OSNative.getSpecialFolderPath(CSIDL_MAC_PREFERENCES, false);
                if (specialFolderPath != null  && !specialFolderPath.equals("")) 
                {
                    appStoragePath = specialFolderPath + File.separator + appStorageDirName + File.separator + LOCAL_STORE_FOLDER ;
                }
            }
            
            if (appStoragePath == null)
            {
                return;
            }
            File appStorageDirectory = new File(appStoragePath);
            
            // A missing directory is not an error; the method simply has nothing to delete.
            if(appStorageDirectory.exists())            
            {
                deleteDir(appStorageDirectory);             
            }              
        }
        catch (Exception ex)
        {
        	 GlobalLog.log(ex.getLocalizedMessage(), ex);        
        }
    }
    
    /**
     * Deletes depth-first, emptying each subdirectory before deleting it, because File.delete
     * fails on a non-empty directory. The results of deleting the children are ignored; only the
     * outcome of deleting dir itself is returned. If listFiles returns null, the method goes
     * straight to deleting dir.
     */
    private boolean deleteDir(File dir) 
    {    	
        File[] children = dir.listFiles();   
        
        if (children != null)
        {
	        for (int i=0; i<children.length; i++) 
	        { 
	            if (children[i] != null) 
	            { 
	                if (children[i].isDirectory()) 
	                { 
	                    deleteDir(children[i]);  
	                } 
	                children[i].delete(); 
	            } 
	        } 
        }
        return dir.delete(); 
    }	
	

    public int getDebugPort()
    {
        // this is not a launch on device so there is no debug port to return
        return -1;
    }
    
    public boolean isDebugConnectionReversed()
    {
        return false;
    }
    
    /**
     * Enables the clear-application-data option that launch honours.
     */
    public boolean canClearApplicationData()
    {
        return true;
    }
    
    /**
     * Keeps the superclass launch info but replaces versionPlatform with the platform's identifier
     * from MultiPlatformLaunchManager. Without a platform, the superclass value stays.
     */
    @Override
    protected AIRLaunchInfo getAIRLaunchInfo(
    		IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode) {
    	
    	AIRLaunchInfo launchInfo =  super.getAIRLaunchInfo(launchConfiguration, launchMode);
    	// The versionIdentifier for ADL should be taken from the platform.
        if (launchConfiguration instanceof IMultiPlatformLaunchConfiguration)  
        {
           IPlatform platform = ((IMultiPlatformLaunchConfiguration) launchConfiguration).getPlatform();
            
          // Get the AIR identifier for this platform
            if ( platform != null)
            {
            	launchInfo.versionPlatform = MultiPlatformLaunchManager.getManager().getPlatformAIRIdentifier(platform);
            }
        }
        
        return launchInfo;
    }
    /**
     * Gets the standard buildTargetName for command
     * @return The standard buildTargetName for command
     */
    public String getStandardBuildTargetName()
    {
			// This is the final fallback for getDefaultBuildTargetName and the fixed answer of
			// getLaunchConfigBuildTargetName.
			return "desktop";
    }  
    
    
    /**
     * Gets the default BuildTarget unless overridden
     * @return The default BuildTarget by platform
     */
    private String getDefaultBuildTargetName(IFlexLaunchConfiguration launchConfiguration)
    {
    	// Maps the platform id to a platform through MultiPlatformManager and takes its default
    	// target. If either the id or the platform is null, the result is "desktop". The
    	// assignment inside the condition runs only when the id is non-null.
    	String platformId = getPlatformId(launchConfiguration);
    	IPlatform platform;
        if (platformId != null && (platform = MultiPlatformManager.getManager().getPlatformByID(platformId)) != null)
        {
           return  platform.getDefaultBuildTargetName(); 
        }
    	return getStandardBuildTargetName();
    }  
    
    /**
     * Get the selected BuildTarget Name for the launchConfiguration.
     * @param launchConfiguration
     * @return The selected BuildTarget Name for the launchConfiguration.
     */
    protected String getSelectedBuildTargetName(IFlexLaunchConfiguration launchConfiguration) 
    {
    	String currentLaunchBuildTargetName = null;
    	if (launchConfiguration  instanceof IMultiPlatformLaunchConfiguration)
        {
		    IMultiPlatformLaunchConfiguration  configuration = ((IMultiPlatformLaunchConfiguration)launchConfiguration);
		    currentLaunchBuildTargetName = configuration.getBuildTargetName();
			// A null or empty configured target falls back to the default; other configuration
			// types leave the result null.
			if (currentLaunchBuildTargetName == null || currentLaunchBuildTargetName.length() == 0) 
			{
				// build target not set so return default
				 currentLaunchBuildTargetName = getDefaultBuildTargetName(launchConfiguration);				
			} 
        }
    	return currentLaunchBuildTargetName;
    }  
	
    /**
     * Get the  BuildTarget Name for the launchConfiguration.
     * @param launchConfiguration
     * @return The standard BuildTarget Name for a multi-platform launchConfiguration, otherwise null.
     */
    protected String getLaunchConfigBuildTargetName(IFlexLaunchConfiguration launchConfiguration) 
    {
    	String currentLaunchBuildTargetName = null;
    	if (launchConfiguration  instanceof IMultiPlatformLaunchConfiguration)
        {
		    // Always "desktop" for a multi-platform configuration, whatever target is configured,
		    // unlike getSelectedBuildTargetName.
		    currentLaunchBuildTargetName = getStandardBuildTargetName();
        }
    	return currentLaunchBuildTargetName;
    }
    
    /**
     * This is called to do all the ReducedSize XML manipulation.
     * @param project
     * @param appXml
     * @param launchConfiguration
     */
	protected void handleReducedSizeXMLModifications(IActionScriptProject project, IFile appXml, IFlexLaunchConfiguration launchConfiguration) 
	{
		// Handle ReducedSizeXML
    	MultiPlatformReducedSizePackageHandler.handleReducedSizedPackaging((IAIRBasedProject)project,getPlatformId(launchConfiguration),
    																	getSelectedBuildTargetName(launchConfiguration), appXml);
    	
	}

	/**
	 * Routes the superclass's platform-id lookups through getPlatformId, so they follow the same
	 * resolution as launch.
	 */
	@Override
	protected String getLaunchPlatformId(IFlexLaunchConfiguration launchConfiguration) 
	{
		return getPlatformId(launchConfiguration);
	}
	
	/**
	 * Looks up parameter changes for the project, platform id and selected build target. This
	 * requires getPlatform() to be non-null, since it is dereferenced directly. Other
	 * configuration types get null.
	 */
	public ILaunchParameter[] getModifiedParameters( IFlexLaunchConfiguration launchConfiguration )
	{
		if (launchConfiguration  instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchConfiguration multiLaunchconfiguration =  (IMultiPlatformLaunchConfiguration)launchConfiguration;
			return ActionscriptBuildTargetSettingsHelper.getModifiedParameters((IAIRBasedProject)multiLaunchconfiguration.getProject(), 
																				multiLaunchconfiguration.getPlatform().getPlatformId(),
																				getSelectedBuildTargetName(multiLaunchconfiguration), 
																				getParamaterType());
		}
		return null;
	}
	
	/**
	 * Mirrors getModifiedParameters for added parameters, with the same non-null platform
	 * requirement and the same null result for other configuration types.
	 */
	public ILaunchParameter[] getAddedParameters( IFlexLaunchConfiguration launchConfiguration )
	{
		if (launchConfiguration  instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchConfiguration multiLaunchconfiguration =  (IMultiPlatformLaunchConfiguration)launchConfiguration;
			return ActionscriptBuildTargetSettingsHelper.getAddedParameters((IAIRBasedProject)multiLaunchconfiguration.getProject(), 
																				multiLaunchconfiguration.getPlatform().getPlatformId(),
																				getSelectedBuildTargetName(multiLaunchconfiguration), 
																				getParamaterType());
		}
		return null;
	}
	/**
	 * The launch mode does not affect validation; the check is the same device lookup.
	 */
	@Override
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode) {
		return validate(launchConfiguration);
	}
}
