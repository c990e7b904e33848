package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Implementation of <code>IDevice</code>
 */
public class Device extends PlatformObject implements IDevice
{
	protected String fName;
	
	protected IPlatform fPlatform;
	
	/**
	 * Starts as an empty string so a device made by the no-argument constructor still has a
	 * non-null id for equals and clone.
	 */
	protected String fID = "";
	
	/**
	 * 
	 *  This constructor creates a new Device with default values.
	 */
	public Device() {}
	
	/**
	 * 
	 * This constructor creates a new Device with non-default values.
	 * 
	 * @param name - the name of the new Device
	 * @param platform - the platform of the new Device
	 * @param id - the id, if any, of the new Device
	 */
	public Device(String name, IPlatform platform, String id)
	{
		fName = name;
		fPlatform = platform;
		fID = id;
	}
	/**
	 * @return String The device ID.
	 */
	public String getID()
	{
		return fID;
	}

	/**
	 * @return String The device name.
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * @return IPlatform The platform that this device supports.
	 */
	public IPlatform getPlatform()
	{
		return fPlatform;
	}
	
	/**
	 * Implementation of <code>IDevice.clone()</code>
	 */
	public Device clone()
	{
		// Name and id are copied; the platform instance is shared.
		return new Device(new String(fName), fPlatform, new String(fID));
	}
	
	/**
	 * Implementation of <code>IDevice.equals()</code>
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof IDevice)
		{
			IDevice otherDevice = (IDevice)obj;
			
			// Name and id compare by value, but the platform compares by identity, so devices are
			// equal only when they share the same platform instance, as a clone does. Any IDevice
			// implementation can compare equal.
			if (fName.equals(otherDevice.getName()) && fPlatform == otherDevice.getPlatform() && fID.equals(otherDevice.getID()))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Hash code consistent with <code>equals()</code>.
	 */
	public int hashCode()
	{
		int result = fName == null ? 0 : fName.hashCode();
		result = 31 * result + System.identityHashCode(fPlatform);
		result = 31 * result + (fID == null ? 0 : fID.hashCode());
		return result;
	}
}
