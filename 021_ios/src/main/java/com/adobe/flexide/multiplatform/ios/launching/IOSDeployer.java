/*
 * Resolves simulator SDK paths for iOS and builds simulator SDK folder names. Its deploy
 * implementation has an empty body.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexide.multiplatform.ios.devices.IOSSimulatorDevice;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformDeployer;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class IOSDeployer implements IMultiPlatformDeployer
{
	public static final String IOS_PLATFORM = "ios";
	
	/**
	 * Only IOSSimulatorDevice instances are handled; any other device, including null, yields
	 * null.
	 */
	public static String getPlatformSDK(IDevice device)
	{
		if(!(device instanceof IOSSimulatorDevice))
		{
			return null;
		}
		IOSSimulatorDevice iosSimulatorDevice = (IOSSimulatorDevice)device;
		return getPlatformSDK(iosSimulatorDevice.getSimulatorSDKLocation(), iosSimulatorDevice.getSimulatorSDKVersion());
	}
	
	/**
	 * The first entry whose absolute path contains the version wins, in listFiles order. For
	 * example, base "/sdks" and version "7.0" with a folder "/sdks/iPhoneSimulator7.0.sdk" returns
	 * that folder. With no match it returns "/sdks/7.0". Because the whole absolute path is
	 * tested, a base path that already contains the version matches its first child.
	 */
	public static String getPlatformSDK(String simulatorBaseLocation, String simulatorSDKVersion) 
	{
		if(simulatorBaseLocation == null || simulatorSDKVersion == null)
		{
			return null;
		}
		
		String filterUncommon;
		filterUncommon = simulatorSDKVersion;
		String location = simulatorBaseLocation;
		
		// Look for an sdk folder with the sdk version in its name
		File f = new File(location);
		
		if(f.exists() && f.isDirectory())
		{
			File[] subFolders = f.listFiles();
			if(subFolders != null)
			{
				for(int i = 0; i < subFolders.length; i++)
				{
					if(subFolders[i].getAbsolutePath().contains(filterUncommon))
					{
						return subFolders[i].getAbsolutePath();
					}
				}
			}
		}
		
		// Otherwise fall back to the base location joined with the sdk version
		if (!location.endsWith("/"))
		{
			// Keeps the fallback from gluing base and version together, so "/sdks" becomes
			// "/sdks/" before the version is appended.
			location += "/";
		}	
		
		location = location + filterUncommon;		
		return location;
	}	
	
	/**
	 * For example, version "7.0" gives "iPhoneSimulator7.0.sdk"; no path is checked.
	 */
	public static String getSDKVersionNumber(String version){
		String filterString = "iPhoneSimulator" + version + ".sdk";
		return filterString;
	}	
	
	@Override
	public void deploy(IMultiPlatformActionScriptProject project,
			IPath packagedLocation, String appIdentifier, IDevice device,
			boolean cleanAppData, IProgressMonitor monitor) throws CoreException {
	}
}
