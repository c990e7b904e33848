/*
 * ADL-based multiplatform launcher that runs the application on the desktop against a virtual
 * device from the device preferences rather than a physical one. Before delegating to the ADL
 * launch, it can wipe the application's local store, and it adds a platform identifier to the AIR
 * launch info. validate checks that the configured device name resolves to a known virtual device.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.CSIDL;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.air.ADLLaunchHandler;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.internal.MultiPlatformLaunchingPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevice;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.Session;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

/**
 * Multiplatform launcher that connects to ADL.
 */
public class MultiPlatformADLLaunchHandler extends ADLLaunchHandler implements IMultiPlatformLaunchHandler
{
	private static final String LOCAL_STORE_FOLDER = "Local Store"; //$NON-NLS-1$
	
	/**
	 * Fully qualified handler ID returned by getId.
	 */
	private static final String ID = "com.adobe.flexide.launching.multiplatform.launchhandlers." + "MultiPlatformADLLaunchHandler"; //$NON-NLS-1$ //$NON-NLS-2$

    public IDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor)
    {
    	IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
    	// The item array is cast to IDevice[] through Object, so the runtime array type from the
    	// preferences must be IDevice[] or the cast throws.
    	return (IDevice[]) (Object) devicePreferences.getItems();
    }

	public String getName()
	{
		return Messages.getString("ADLLaunchHandler.Name"); //$NON-NLS-1$
	}

	public boolean isLaunchOnDevice()
	{
		return false;
	}

	public String getId()
	{
		return ID;
	}

	/**
	 * A null or empty device name, or a name the preferences cannot resolve, both yield the same
	 * error status.
	 */
	public IStatus validate(IFlexLaunchConfiguration launchConfiguration)
	{
	    MultiPlatformLaunchConfiguration mpLaunchConfiguration = new MultiPlatformLaunchConfiguration(launchConfiguration.getLaunchConfiguration());
		String deviceName = mpLaunchConfiguration.getDeviceName();
		IVirtualDevice virtualDevice = null;
		if ((deviceName != null) && (deviceName.length() > 0))
		{
    		IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
    		virtualDevice = devicePreferences.getItem(deviceName);
		}
		
		if (virtualDevice == null)
		{
			return new Status(IStatus.ERROR, MultiPlatformLaunchingPlugin.PLUGIN_ID, 
					Messages.getString("MultiPlatformADLLaunchHandler.deviceRequired")); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	
	@Override
	public Session launch(IFlexLaunchConfiguration launchConfig, LaunchMode launchMode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
	    // Clear application storage, if specified in the launch configuration
	    IMultiPlatformLaunchConfiguration config = (IMultiPlatformLaunchConfiguration)launchConfig;
	    // launchConfig must be an IMultiPlatformLaunchConfiguration, or the cast above throws
	    // before anything runs.
	    if (config.isClearApplicationData())
	    {
	        // Storage is cleared before the superclass starts ADL, so the application starts with
	        // an empty local store.
	        clearAppStorage(config.getApplication(), config.getProject(), launchMode);
	    }

		return super.launch(launchConfig, launchMode, launch, monitor);
	}

	/**
	 * Builds the local store path <base>/<appId>[.<publisherId>]/Local Store from the launch
	 * application XML and deletes it. For example, appId "app" with publisherId "pub" gives
	 * "app.pub/Local Store". Any exception is logged and swallowed, so the launch continues either
	 * way.
	 */
	private void clearAppStorage(IFile applicationFile, IActionScriptProject project, LaunchMode launchMode)
	{
	    try
	    {
	        IFile appXml = ((IAIRBasedProject)project).getLaunchApplicationXml(launchMode, project.makeSourceRelativePath(applicationFile), project.getOutputContainer());
	        IApplicationXMLModel appXMLModel = ApolloProjectCore.getAppXMLModel(appXml.getLocation());

	        String publisherId = appXMLModel.getPublisherId();
	        String appId = appXMLModel.getAppId();
	        String appStorageDirName = null;
	        appStorageDirName = appId;
	        // A null or empty publisher ID adds no suffix, leaving just the appId.
	        if (publisherId != null && publisherId.length() > 0)
	            appStorageDirName += "." + publisherId; //$NON-NLS-1$

	        String appStoragePath = null;
	        String os = System.getProperty("os.name"); //$NON-NLS-1$
	        // os.name is lowercased, so any name containing "win" takes the APPDATA branch.
	        if (os.toLowerCase().contains("win")) //$NON-NLS-1$
	        {
	            appStoragePath = OSNative.getSpecialFolderPath(CSIDL.CSIDL_APPDATA, false) + File.separator + appStorageDirName + File.separator + LOCAL_STORE_FOLDER;
	        }
	        else
	        {
	            // Four-character folder type code 'pref'
	            final int kPREFERENCES_FOLDER_TYPE = 0x70726566;
	            // The non-Windows base folder comes from the native special-folder lookup using
	            // the type code above.
	            String specialFolderPath = OSNative.getSpecialFolderPath(kPREFERENCES_FOLDER_TYPE, false);
	            // If the folder lookup returns null or empty, appStoragePath stays null and the
	            // clear is skipped below.
	            if (specialFolderPath != null && !specialFolderPath.equals("")) //$NON-NLS-1$
	            {
	                appStoragePath = specialFolderPath + File.separator + appStorageDirName + File.separator + LOCAL_STORE_FOLDER;
	            }
	        }
	        if (appStoragePath == null)
	            return;
	        File appStorageDirectory = new File(appStoragePath);
	        // A missing directory is not an error; nothing is deleted.
	        if (appStorageDirectory.exists())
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
	 * Depth-first: each subdirectory is emptied recursively before it is deleted, then dir itself.
	 * Per-child delete results are ignored, so a child that survives makes the final delete fail
	 * and the method returns false. The caller ignores the result.
	 */
	private boolean deleteDir(File dir)
	{
	    File[] children = dir.listFiles();
	    if (children != null)
	    {
	        for (int i = 0; i < children.length; ++i)
	        {
	            if (children[i] != null)
	            {
	                if (children[i].isDirectory())
	                    deleteDir(children[i]);
	                children[i].delete();
	            }
	        }
	    }
	    return dir.delete();
	}

	public int getDebugPort()
	{
		// -1 because this launch has no device-side debug port.
		return -1;
	}

	public boolean isDebugConnectionReversed()
	{
		return false;
	}
	
    public boolean canClearApplicationData()
    {
        // True, matching the storage clearing done in launch.
        return true;
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexide.launching.air.ADLLaunchHandler#getAIRLaunchInfo(com.adobe.flexide.launching.air.IApolloLaunchConfiguration, com.adobe.flexbuilder.project.LaunchMode)
     */
    @Override
    protected AIRLaunchInfo getAIRLaunchInfo(IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode)
    {
        // Let parent ADL launch handler fill out initial information.
        AIRLaunchInfo launchInfo = super.getAIRLaunchInfo(launchConfiguration, launchMode);

        // If launching for multiplatform, add platform identifier based on currently selected platform.
        if (launchConfiguration instanceof IMultiPlatformLaunchConfiguration)
        {
            IPlatform platform = ((IMultiPlatformLaunchConfiguration)launchConfiguration).getPlatform();
            if (platform != null)
            {
                // The identifier is the uppercased first three letters of the platform's short
                // name. For example, "xyzw" becomes "XYZ", while a name shorter than three
                // characters is just uppercased.
                launchInfo.versionPlatform = MultiPlatformLaunchManager.getManager().getPlatformAIRIdentifier(platform);
            }
        }

        // Without a multiplatform configuration or platform, the parent's info is returned
        // unchanged.
        return launchInfo;
    }
}
