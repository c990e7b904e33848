/*
 * Runs "adb devices" using the adb path from the project's SDK and parses its output into
 * AndroidDevice objects, filtered by a device-type bit mask. It can then query each device over
 * "adb shell" for its OS release and its AIR runtime version, as chosen by a second bit mask. If
 * the user cancels, getDevices returns null or stops filling in versions. An SDK or process
 * failure while listing becomes a CoreException, but failures in the per-device queries are
 * swallowed.
 */
package com.adobe.flexide.multiplatform.android.devices;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.android.AndroidPlatform;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Retrieves a list of devices (physical and emulated) that can also contain
 * information about AIR or OS Version installed.
 */
public class AndroidDeviceFinder
{
	/**
	 * Bit flags; combine them with |, so 3 asks for both physical devices and emulators.
	 */
	public static final int PHYSICAL_DEVICE = 1;
	public static final int EMULATOR        = 2;
	
	/** Hint to retrieve AIR version info during device discovery. */
	public static final int INFO_AIR_VERSION = PHYSICAL_DEVICE;
	
	/** Hint to retrieve OS version info during device discovery. */
	public static final int INFO_OS_VERSION  = PHYSICAL_DEVICE << 1;
	
	private IMultiPlatformActionScriptProject fProject;
	
	public AndroidDeviceFinder( IMultiPlatformActionScriptProject project )
	{
		fProject = project;
	}
	
	public IAndroidDevice[] getDevices( int deviceTypes, IProgressMonitor monitor )
		throws CoreException
	{
		// An infoHint of 0 skips both version queries.
		return getDevices(deviceTypes,0, monitor);
	}
	
	public IAndroidDevice[] getDevices( int deviceTypes, int infoHint, IProgressMonitor monitor )
		throws CoreException
	{
		String adbPath = null;
		IAndroidDevice[] result = null;
		
		try
		{
			adbPath = AndroidPlatformManager.getManager().getADBPath(fProject);
		}
		catch( AndroidSDKException e )
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(e.getLocalizedMessage(), e);
		}
		
		try
		{
			List<String> args = new ArrayList<String>();
			args.add(adbPath);
			args.add("devices");
			MultiPlatformProcessBuilder bld = new MultiPlatformProcessBuilder();
			bld.execute(args, monitor);

			// Null on cancel is distinct from an empty array, which means no matching devices.
			if ( monitor.isCanceled() )
			{
				return null;
			}
			
			// Null when the output has no device-list header; the version queries are then skipped
			// and null is returned.
			result = parseDevicesString( bld.getOutput(), deviceTypes );
			monitor.worked(1);
			
			if ( result != null && result.length > 0 )
			{
				// OS before AIR; each step adds one unit to the monitor, so a full run reports up
				// to 3.
				if( (infoHint & INFO_OS_VERSION) != 0 )
				{
					determineOSVersion(result, adbPath, monitor);
					monitor.worked(1);
				}
				
				if( (infoHint & INFO_AIR_VERSION) != 0 )
				{
					determineAIRVersion(result, adbPath, monitor);
					monitor.worked(1);
				}
			}
			
			return result;
		}
		catch(InterruptedException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.getString("AndroidDeviceFinder.RetrievingFailed"), e);
		}
		catch( IOException e )
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.getString("AndroidDeviceFinder.RetrievingFailed"), e);
		}
	}

	private IAndroidDevice[] parseDevicesString( String str, int deviceTypes )
	{
		String listDevicesStr = "List of devices attached";
		// lastIndexOf skips any text printed before the final header.
		int index = str.lastIndexOf(listDevicesStr);

		if ( index == -1 )
		{
			return null;
		}
		
		// strip out everything up to the header
		str = str.substring(index + listDevicesStr.length());
		
		// lines[0] is the rest of the header line, which is why the loop starts at 1.
		String lines[] = str.split(System.getProperty("line.separator"));
		List<IAndroidDevice> devices = new ArrayList<IAndroidDevice>();
		IPlatform androidPlatform = MultiPlatformManager.getManager().getPlatformByID(AndroidPlatform.ANDROID_PLATFORM_ID);
		
		for ( int i = 1; i < lines.length; i++ )
		{
			String line = lines[i];
			// Lines without a tab, such as blank trailing lines, are ignored.
			index = line.indexOf('\t');
			
			if ( index > -1 )
			{
				String dId     = line.substring(0, index);
				// For "emulator-5554\tdevice" the ID is "emulator-5554", the status is "device"
				// and the name is "device-emulator-5554"; only the status "offline" marks the
				// device unavailable.
				String dStatus = line.substring(index).trim();
				
				AndroidDevice dev = new AndroidDevice(line.substring(index+1) + "-" + dId, androidPlatform, 
					dId, ! dStatus.equals("offline") );
				
				if ( isRequestedDevice(dev, deviceTypes) )
				{
					devices.add(dev);
				}
			}
		}

		// return results
		return devices.toArray( new IAndroidDevice[devices.size()] );
	}
	
	/**
	 * Kept only when the bit for its kind is set in deviceTypes.
	 */
	private boolean isRequestedDevice( AndroidDevice androidDevice, int deviceTypes )
	{
		if ( androidDevice.isEmulator() )
		{
			if ( (deviceTypes & EMULATOR) != 0 )
				return true;
		}
		else
		{
			if ( (deviceTypes & PHYSICAL_DEVICE) != 0 )
				return true;
		}
		
		return false;
	}

    private void determineOSVersion( IAndroidDevice[] devices, String adbPath, IProgressMonitor monitor )
    	throws InterruptedException, IOException
	{
		if ( devices == null || monitor.isCanceled() )
		{
			return;
		}
		
		// One builder and one argument list are reused for every device, so the list is cleared
		// each time.
		MultiPlatformProcessBuilder bld = new MultiPlatformProcessBuilder();
		List<String> args = new ArrayList<String>();
		
		for ( IAndroidDevice device : devices )
		{
			try
			{
				if ( monitor.isCanceled() )
				{
					return;
				}
				
				args.clear();
				args.add(adbPath);
				args.add("-s");
				args.add( device.getID() );
				args.add("shell");
				args.add("getprop");
				args.add("ro.build.version.release");
				
				// Only a zero exit code records the version; the output, with its line separators
				// removed, is stored as the raw OS string.
				if ( bld.execute(args, monitor) == 0 )
				{
					// set versioning info
					((AndroidDevice)device).setOSVersion( filterOutLineSeparator(bld.getOutput()) );
				}
			}
			catch( Exception e )
			{
				// exceptions when retrieving device information are considered not critical and, therefore, are ignored.
			}
		}
	}
	
	/**
	 * Two steps: "pm path" finds the runtime package file, then dalvikvm runs a version class from
	 * that file and prints the version.
	 */
	private void determineAIRVersion( IAndroidDevice[] devices, String adbPath, IProgressMonitor monitor )
	  	throws InterruptedException, IOException
	{
		if ( devices == null || monitor.isCanceled() )
		{
			return;
		}
		
		MultiPlatformProcessBuilder bld = new MultiPlatformProcessBuilder();
		List<String> args = new ArrayList<String>();
		
		for ( IAndroidDevice device : devices )
		{
			try
			{
				if ( monitor.isCanceled() )
				{
					return;
				}
				
				args.clear();
				args.add(adbPath);
				args.add("-s");
				args.add( device.getID() );
				args.add("shell");
				args.add("pm");
				args.add("path");
				args.add("com.adobe.air");
				
				if ( bld.execute(args, monitor) == 0 )
				{
					String buffer = bld.getOutput();
					
					if ( buffer != null )
					{
						// Output without "package:" means the runtime was not found, so the AIR
						// version stays null.
						int index = buffer.indexOf("package:");
						
						if ( index >= 0 )
						{
							// grab out AIR runtime path
							buffer = buffer.substring(index + "package:".length());
							// Keeps the text up to the first line separator; when that separator
							// is at index 0 or absent, the buffer is left as it is.
							index  = buffer.indexOf(System.getProperty("line.separator"));
							
							if ( index > 0 )
							{
								buffer = buffer.substring(0, index);
							}
							
							args.clear();
							args.add(adbPath);
							args.add("-s");
							args.add( device.getID() );
							args.add("shell");
							args.add("/system/bin/dalvikvm");
							args.add("-classpath");
							args.add(buffer);
							args.add("com.adobe.air.GetVersionCode");
							
							if ( bld.execute(args, monitor) == 0 )
							{
								// A cancel after the second command leaves this device's AIR
								// version unset.
								if ( monitor.isCanceled() )
								{
									return;
								}
								
								((AndroidDevice)device).setAIRVersion( filterOutLineSeparator(bld.getOutput()) );
							}
						}
					}
				}
			}
			catch( Exception e )
			{
				// exceptions when retrieving device information are considered not critical and, therefore, are ignored.
			}
		}
	}
	
	private String filterOutLineSeparator( String version )
	{
		String lineSep = System.getProperty("line.separator");
		// Removes every occurrence of the platform line separator; other whitespace is kept.
		return version.replaceAll(lineSep, "");
	}
}
