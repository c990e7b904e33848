package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * 
 * Singleton class that manages the ports that are used for the Mobile debugging.
 * A port can optionally be held for 2 minutes after the application is closed before it is released.
 * 
 * It keeps track of the ports being used, so that multiple mobile applications can be
 * launched at one time.
 *
 */
public class MultiPlatformDebugPortManager {

	/** Singleton instance of the MultiPlatformDebugPortManager class. */
	private static final MultiPlatformDebugPortManager INSTANCE = new MultiPlatformDebugPortManager();

	/** Stores the (URL string, Port) mapping for the launch configurations. */
	private Map<String, Integer> m_debugLaunchURLs = Collections.synchronizedMap(new HashMap<String, Integer>());

	/** Stores the (Port, Platform ID) mapping of the ports that are currently being used. */
	private Map<Integer, String> m_portsInUse = new HashMap<Integer, String>(6);
	
	
	/** Stores the (Port, Platform ID) mapping of the ports that are currently not being used, but are platform exclusive,
	 * which means that once a platform obtains them, they are not released to be used with other platforms.
	 */
	private Map<Integer, String> m_platformExclusivePorts = new HashMap<Integer, String>(6);

	/** The first debug port. */
	public static final int FIRST_DEBUG_PORT = 7936;

	/** Two minutes wait before releasing a port. */
	protected static final long TWO_MINUTES = (2 * 60 * 1000);
	
	/**
	 * Stores the port forwarding map
	 */
	private Map<Integer, IMultiplatformPortForwarder> portFowardingMap;
	
	/**
	 * Lock used for synchronized access
	 */
	private Object portsInUseSetLock;
	
	/**
	 * Lock used for synchronized access
	 */
	private Object portForwardingMapLock;
	
	/**
	 * Private to hide implicit public one.
	 */
	private MultiPlatformDebugPortManager()
	{
		// The lock fields start out null, and synchronizing on null throws NullPointerException,
		// so the locks must exist before any other method runs.
		initLocks();
	}
	
	
	/**
	 * Returns an instance of the MultiPlatformPortManager.
	 * @return
	 * 		An instance of the MultiPlatformPortManager.
	 */
	public static synchronized MultiPlatformDebugPortManager getPortManager()
	{	
		return INSTANCE; 
	}

	
	/**
	 * Initializes the locks
	 */
	public void initLocks()
	{
		// Each call replaces both locks. A thread holding an old lock then does not exclude a
		// thread that takes the new one.
		portsInUseSetLock = new Object();
		portForwardingMapLock = new Object();
	}
	
	/**
	 * Returns the port that is mapped to the given Launch URL. If the given Launch URL is not mapped to a port, 
	 * then it returns 0.  
	 * 
	 * @param launchURL
	 * 		Launch URL that is contained in the URL field under the Launch Configuration General tab. 
	 * @return
	 * 		Debug port that is mapped for the given Launch URL. If the given Launch URL is not mapped to a port, 
	 * 		then it returns 0.
	 */
	public int getPortForLaunchURL(String launchURL)
	{
		// 0 means no mapping, since debug ports start at FIRST_DEBUG_PORT.
		Integer port = m_debugLaunchURLs.get(launchURL);
		return port != null ? port.intValue() : 0;
	}

	/**
	 * Gets a free port that can be used as a debug port. It returns the first port that is not in use
	 * and is not reserved exclusively for another platform. 
	 * 
	 * @param platformID 
	 * 		id of the platform that will be launched
	 * 
	 * @return
	 * 		a free debug port
	 */
	public int getFreeDebugPort(String platformID)
	{
		synchronized (portsInUseSetLock) 
		{
			// Scans upward from 7936. It skips ports in use by any platform and ports reserved for
			// a different platform, but reuses a port reserved for this platform. Example: with
			// 7936 in use and 7937 reserved for "a", a request for "b" returns 7938.
			int nextPort = FIRST_DEBUG_PORT;
	
			while(m_portsInUse.containsKey(nextPort) || 
					(m_platformExclusivePorts.containsKey(nextPort) && 
							!m_platformExclusivePorts.get(nextPort).equals(platformID)))
			{
				nextPort++;
			}		
			
			// Nothing is reserved here. Until startUsePortForLaunchURL records the port, another
			// caller can get the same number.
			return nextPort;
		}
	}

	/**
	 * Adds a mapping between the Port and the Launch URL to indicate that the given port
	 * is being used, and where it can be launched from.
	 * 
	 * @param nextPort
	 * 		port being used.
	 * @param launchURL
	 * 		string that will launch an application from the Launch Configuration General tab.  
	 * @param platformId
	 * 		Platform  ID that indicates the platform it is being used.
	 */
	public void startUsePortForLaunchURL(int nextPort, String launchURL, String platformId) 
	{
		synchronized (portsInUseSetLock) 
		{
			m_portsInUse.put(nextPort, platformId);
		}
		
		// Recorded outside the port lock; the synchronized map guards itself. A second call with
		// the same URL replaces the earlier port.
		m_debugLaunchURLs.put(launchURL, nextPort);

		
	}

	/**
	 * Removes the (launch URL, port) mapping and the port from the (port, Platform) mapping on a separate thread,
	 * and notifies the listener when the port was released.
	 * 
	 * @param usedPort
	 * 		Port that was being used and is about to be released.
	 * @param launchURL
	 * 		String of the URL that will launch the application.
	 * @param isPortPlatformExclusive
	 * 		Indicates whether the released port stays reserved for the given platform.
	 * @param platformID
	 * 		Platform ID of the platform launching.
	 * @param shouldWaitBeforeReleasingPort
	 * 		Indicates whether it should wait 2 minutes before releasing the port.
	 * @param listener
	 * 		Listener to be notified when the port is released.	
	 */
	public void stopUsePortForLaunchURL(final Integer usedPort, final String launchURL, final boolean isPortPlatformExclusive, final String platformID, final boolean shouldWaitBeforeReleasingPort, final IMultiPlatformDebugEventSetListener listener) 
	{
		// Release runs on its own thread so the caller is not blocked for up to TWO_MINUTES
		// (120000 ms). The listener is called on this thread.
		Thread stopPortThread = new Thread(new Runnable()
		{
			public void run() {
				// If the sleep is interrupted, the port stays in m_portsInUse and the listener is
				// not notified.
				try
				{
					// Removed before the wait, so getPortForLaunchURL returns 0 at once while the
					// port still counts as in use.
					m_debugLaunchURLs.remove(launchURL);
					
					if (shouldWaitBeforeReleasingPort)
					{
						Thread.sleep(TWO_MINUTES);
					}
					
					synchronized(portsInUseSetLock)
					{
						m_portsInUse.remove(usedPort);
						if (isPortPlatformExclusive)
						{
							// Entries here are never removed, so an exclusive port stays tied to
							// its platform for the life of the manager.
							m_platformExclusivePorts.put(usedPort, platformID);
						}
					}
				
					boolean anyPortInUse = false; 
					
					// Only ports still held by the same platform count; ports of other platforms
					// do not.
					synchronized(portsInUseSetLock)
					{
						Set<Integer> debugPorts = m_portsInUse.keySet();
						for (Integer port : debugPorts)
						{
							if (platformID.equals(m_portsInUse.get(port)))
							{
								anyPortInUse = true;
								break;
							}
						}
					}
					
					listener.finishedStopUsePortForLaunchURL(anyPortInUse);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}

			}
		}, "Stop port use thread");
		
		stopPortThread.start();
		
	}
	
	/**
	 * Registers a port forwarder for the given debug port, if the forwarder's forwarding can be stopped.
	 * @param debugPort	Debug port that will be used for communication with the remote device.
	 * @param portForwarder 
	 * 		Forwarder that set up the port forwarding for the debug port.
	 */
	public void addPortForwarder(int debugPort, IMultiplatformPortForwarder portForwarder)
	{
		// Forwarders that cannot be stopped are not kept, so stopPortForwarding and dispose leave
		// them running. A second forwarder for the same port replaces the first without stopping
		// it.
		if(portForwarder.canStopPortForwarding())
		{
			synchronized (portForwardingMapLock) {
				//add the forwarder to map
				if(portFowardingMap == null)
				{
					//create the map at the first port forwarding
					portFowardingMap = new HashMap<Integer, IMultiplatformPortForwarder>();
				}
				portFowardingMap.put(debugPort, portForwarder);
			}
		}
	}

	/**
	 * Stops the port forwarding for the specified port and removes its forwarder.
	 * @param debugPort - debug port being used by the  launch configuration
	 */
	public void stopPortForwarding(int debugPort)
	{
		synchronized (portForwardingMapLock) 
		{
			if(portFowardingMap != null)
			{
				IMultiplatformPortForwarder portForwarder = portFowardingMap.get(debugPort);
				if(portForwarder != null)
				{
					try
					{
						//ask the forwarder object to stop the port forwarding
						portForwarder.stopForwardPort();
					}
					catch (CoreException e)
					{
						//log and continue
						GlobalLog.log(e.getLocalizedMessage());
					}
					finally
					{
						// Removed even when stopping fails, so a failed stop is logged once and
						// not retried.
						portFowardingMap.remove(debugPort);
					}
				}
			}
		}
	}
	
	/**
	 * Stops all registered port forwardings and removes their forwarders.
	 */
	public void dispose()
	{
		synchronized (portForwardingMapLock) 
		{
			if(portFowardingMap != null)
			{
				// Iterates over a copy of the keys because the loop removes entries from the map.
				Set<Integer> debugPorts = new HashSet<Integer>(portFowardingMap.keySet());
				for (Integer debugPort : debugPorts)
				{
					IMultiplatformPortForwarder portForwarder = portFowardingMap.get(debugPort);
					if(portForwarder != null)
					{
						try
						{
							//ask the forwarder object to stop the port forwarding
							portForwarder.stopForwardPort();
						}
						catch (CoreException e)
						{
							//log and continue
							GlobalLog.log(e.getLocalizedMessage());
						}
						finally
						{
							//remove assume that port was released
							portFowardingMap.remove(debugPort);
						}
					}
				}
			}
		}
	}
}
