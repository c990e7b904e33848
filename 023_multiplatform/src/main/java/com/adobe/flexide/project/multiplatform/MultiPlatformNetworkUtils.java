package com.adobe.flexide.project.multiplatform;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * Network helpers for debugging on devices: the network interface the user prefers for the
 * debug connection, and its address.
 */
public class MultiPlatformNetworkUtils
{
	/**
	 * Preference (of this plug-in) holding the name of the preferred network interface; empty
	 * or unset means none.
	 */
	public static final String PREFERRED_NETWORK_INTERFACE = "preferredNetworkInterface"; //$NON-NLS-1$

	/**
	 * Returns the preferred network interface, or null when none is set or the named one is
	 * not present on this machine.
	 */
	public static NetworkInterface getPreferredNetworkInterface()
	{
		String name = Platform.getPreferencesService().getString(MultiPlatformPlugin.PLUGIN_ID, PREFERRED_NETWORK_INTERFACE, null, null);
		if (name == null || name.length() == 0)
			return null;
		try
		{
			return NetworkInterface.getByName(name);
		}
		catch (SocketException e)
		{
			return null;
		}
	}

	/**
	 * Returns the address of the interface to give a device: its first IPv4 address that is not
	 * a loopback one, else its first address, or null when it has none.
	 */
	public static InetAddress getPreferredInetAddressForNetworkInterface(NetworkInterface netint)
	{
		if (netint == null)
			return null;
		List<InetAddress> addresses = Collections.list(netint.getInetAddresses());
		for (InetAddress address : addresses)
		{
			if (address instanceof Inet4Address && !address.isLoopbackAddress())
				return address;
		}
		return addresses.isEmpty() ? null : addresses.get(0);
	}
}
