/*
 * Holds one Android target as listed by adb: whether it is online, plus OS and AIR versions that
 * are filled in later through the setters. It turns these into a validation status. Whether it is
 * an emulator is decided once, in the constructor, from the ID prefix. validate checks in a fixed
 * order: offline gives an error, an OS version that cannot be read gives a warning, an OS below
 * the minimum gives an error, an unknown AIR version gives OK with an install message, and
 * anything else gives OK with an empty message.
 */
package com.adobe.flexide.multiplatform.android.devices;

import com.adobe.flexide.multiplatform.android.IAndroidConstants;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.devices.Device;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Android device implementation.
 */
public class AndroidDevice extends Device implements IAndroidDevice
{
	private boolean fStatus;
	private Version fAIRVersion;
	private String  fOSVersion;
	/**
	 * Set only by initEmulatorStatus; it does not change if the ID would later differ.
	 */
	private boolean isEmulator = false;
	
	public AndroidDevice( String name, IPlatform platform, String id, boolean status )
	{
		super( name, platform, id );
		fStatus = status;
		fAIRVersion = null;
		fOSVersion = null;
		
		// Must run after super has stored the ID, because it reads fID.
		initEmulatorStatus();
	}

	/**
	 * Returns true if the device is an emulator.
	 */
	public boolean isEmulator()
	{
		return isEmulator;
	}
	
	protected void initEmulatorStatus ()
	{
		// An ID that begins with the emulator keyword, such as "emulator-5554", marks an emulator;
		// every other ID counts as a physical device.
		if ( this.fID.startsWith(IAndroidConstants.EMULATOR) )
		{
			isEmulator = true;
		}
		else
		{
			isEmulator = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.multiplatform.android.devices.IAndroidDevice#getAIRVersion()
	 */
	public Version getAIRVersion()
	{
		return fAIRVersion;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.multiplatform.android.devices.IAndroidDevice#getOSVersion()
	 */
	public String getOSVersion()
	{
		return fOSVersion;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.multiplatform.android.devices.IAndroidDevice#getStatus()
	 */
	public boolean getStatus()
	{
		return fStatus;
	}
	
	/**
	 * Sets the AIR version; an unparsable string yields the empty version.
	 */
	public void setAIRVersion( String versionString )
	{
		try
		{
			fAIRVersion = new Version(versionString);
		}
		catch( IllegalArgumentException e )
		{
			// The empty version is not null, so validate then returns plain OK rather than the
			// "AIR runtime will be installed" message.
			fAIRVersion = Version.emptyVersion;
		}
	}
	
	public void setOSVersion( String version )
	{
		fOSVersion = version;
	}
	
	/**
	 * An attempt is made to clean up any malformed
	 * version strings. e.g. 3.0-air-2011-nightly-build-1
	 * is cleaned up into version "3.0.0".
	 */
	public Version getValidatedOSVersion()
	{
		try
		{
			if ( fOSVersion == null )
			{
				return null;
			}
			
			// Returns null when no OS version was set; a string that does not parse falls through
			// to the salvage logic in the catch.
			return new Version(fOSVersion);
		}
		catch( Exception e )
		{
			int strLength = 0;
			
			// Keeps only a leading "d.d" or a leading digit, for example
			// "3.0-air-2011-nightly-build-1" becomes "3.0", which parses as 3.0.0.
			if ( fOSVersion.matches("[0-9]\\.[0-9].*") )
			{
				strLength = 3;
			}
			else if ( fOSVersion.matches("[0-9].*") )
			{
				strLength = 1;
			}
			
			// A string that starts with no digit leaves strLength at 0 and yields null.
			if ( strLength > 0 )
			{
				try
				{
					return new Version( fOSVersion.substring(0, strLength) );
				}
				catch (Exception ex)
				{
					
				}
			}
			
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.multiplatform.android.devices.IAndroidDevice#validate()
	 */
	@Override
	public IStatus validate()
	{
		if ( ! fStatus )
		{
			return new Status(IStatus.ERROR, 
					"com.adobe.flexide.multiplatform.android", 
					Messages.getString("AndroidDevice.DeviceOffline"));
		}
		
		Version os = getValidatedOSVersion();
		
		if ( os == null )
		{
			return new Status(IStatus.WARNING, 
					"com.adobe.flexide.multiplatform.android", 
					Messages.getString("AndroidDevice.OSCannotBeValidated"));
		}
		
		// Compared against 2.2.0, so an OS of 2.1 is rejected and 2.2 passes.
		if ( os.compareTo(IAndroidConstants.MINUMUM_SUPPORTED_ANDROID_OS_VERSION) < 0 )
		{
			return new Status(IStatus.ERROR, 
					"com.adobe.flexide.multiplatform.android", 
					Messages.getString("AndroidDevice.OSNotSupported"));
		}
		
		if ( fAIRVersion == null )
		{
			return new Status(IStatus.OK, 
					"com.adobe.flexide.multiplatform.android",
					Messages.getString("AndroidDevice.AIRRuntimeWillBeInstalled"));
		}
		
		return new Status(IStatus.OK, 
				"com.adobe.flexide.multiplatform.android",
				"");
	}
}
