/*
 * Watches Eclipse debug events for USB on-device iOS debug launches and, when such a debug target
 * terminates, stops port forwarding and releases the debug port recorded for the target's URL.
 * Registration with DebugPlugin happens in the constructor and is undone by dispose, which also
 * disposes the port manager. The remaining public methods delegate port allocation, forwarder
 * registration and release to the object returned by
 * MultiPlatformDebugPortManager.getPortManager(). Allocation and release pass the iOS platform id
 * string to that manager. Both CREATE and TERMINATE events for qualifying launches also wake any
 * thread waiting on this listener's monitor.
 */
package com.adobe.flexide.multiplatform.ios.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformDebugEventSetListener;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformDebugPortManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.multiplatform.ios.launching.IOSDeviceDebuggingMethod;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchConfiguration;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchHandler;
import com.adobe.flexide.multiplatform.ios.launching.IOSPortForwarder;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Listens to debug target create and terminate events of iOS USB on-device
 * debug launches and releases the debug port used by a launch once its
 * debug target terminates.
 */
public class IOSDebugLaunchListener implements IMultiPlatformDebugEventSetListener
{
	/**
	 * Each constructed instance starts receiving debug events at once; dispose must be called to
	 * stop them.
	 */
	public IOSDebugLaunchListener()
	{
		DebugPlugin.getDefault().addDebugEventListener(this);
	}
	
	public void dispose()
	{
		DebugPlugin.getDefault().removeDebugEventListener(this);
		// Runs after the listener is removed; it disposes the manager returned by
		// getPortManager(), not state owned by this listener.
		disposePortManager();
	}
	
	@Override
	public void handleDebugEvents(DebugEvent[] events) 
	{
		for (DebugEvent event : events) 
		{
			// Only CREATE and TERMINATE share the handling block below; every other event kind is
			// ignored.
			int debugEventKind = event.getKind();
			switch (debugEventKind) 
			{			
				case DebugEvent.CREATE:
				case DebugEvent.TERMINATE:
				{
					Object eventSource = event.getSource();
					if ((eventSource instanceof IFlexDebugTarget)) 
					{
						// Get the debug target and its launch.
						IFlexDebugTarget target = (IFlexDebugTarget)eventSource;						
						ILaunch launch = target.getLaunch();
						ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
						// Run-mode launches fail this comparison and are skipped.
						boolean isLaunchModeDebug = launch.getLaunchMode().equals(LaunchMode.DEBUG.getModeIdentifier());
						
						// Go ahead only if it really is a debug launch and is a usb debugging on device launch.
						IOSDeviceDebuggingMethod deviceDebugType = getIOSOnDeviceDebugType(launchConfiguration);
						// deviceDebugType is null when the launch handler is not an
						// IOSLaunchHandler. Simulator launches are skipped even if their
						// configuration reports USB_DEBUGGING.
						if (isLaunchModeDebug && (deviceDebugType != null) && (deviceDebugType == IOSDeviceDebuggingMethod.USB_DEBUGGING) && (!isSimulator(launchConfiguration))) 
						{
							// Threads that wait on this listener's monitor are woken by both
							// CREATE and TERMINATE of a qualifying target; only TERMINATE releases
							// a port first.
							synchronized (this) {
								if (debugEventKind != DebugEvent.CREATE) {
									String launchURL = target.getURL();
									// The port comes back boxed; if the manager returns null for
									// an unknown URL, unboxing into the int parameter below throws
									// NullPointerException.
									Integer usedPort = MultiPlatformDebugPortManager.getPortManager().getPortForLaunchURL(launchURL);
									// Passes true, asking the manager to wait before it frees the
									// port.
									stopUsePortForLaunchURL(usedPort, launchURL, true);
								}
								
								notifyAll();
							}
						}
					}					
				}
			}
		}		
	}

	/**
	 * Receives the completion callback after a release, because stopUsePortForLaunchURL passes
	 * this listener to the manager; nothing is done with it here.
	 */
	@Override
	public void finishedStopUsePortForLaunchURL(boolean isAnyDebugPortInUseForPlatform) {}
	
	public void startUsePortForLaunchURL(int debugPort, String launchURL) {
		MultiPlatformDebugPortManager.getPortManager().startUsePortForLaunchURL(
			debugPort,
			launchURL,
			"com.adobe.flexide.multiplatform.ios.platform"
		);
	}
	
	/**
	 * Forwarding on the port is stopped before the port is handed back. The literal false and the
	 * caller's wait flag are passed through unchanged, and this listener is registered for the
	 * finished callback.
	 */
	public void stopUsePortForLaunchURL(int debugPort, String launchURL, boolean shouldWaitBeforeReleasingPort) {
		// Stop port forwarding
		MultiPlatformDebugPortManager.getPortManager().stopPortForwarding(debugPort);
		MultiPlatformDebugPortManager.getPortManager().stopUsePortForLaunchURL(
			debugPort,
			launchURL,
			false,
			"com.adobe.flexide.multiplatform.ios.platform",
			shouldWaitBeforeReleasingPort,
			this
		);
	}
	
	/**
	 * Returns null for launches whose handler is not an IOSLaunchHandler, which handleDebugEvents
	 * treats as not eligible.
	 */
	protected IOSDeviceDebuggingMethod getIOSOnDeviceDebugType(ILaunchConfiguration launchConfiguration) {
		IMultiPlatformLaunchConfiguration iosLaunchConfiguration = new MultiPlatformLaunchConfiguration(launchConfiguration);
		boolean isIOSOnDeviceUSB = (iosLaunchConfiguration.getLaunchHandler() instanceof IOSLaunchHandler);
		if (isIOSOnDeviceUSB) {
			IOSLaunchConfiguration platformLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration);
			return platformLaunchConfiguration.getDeviceDebuggingMethod();
		}
		
		return null;
	}
	
	/**
	 * Uses the same handler check as getIOSOnDeviceDebugType; a non-iOS launch counts as not a
	 * simulator launch.
	 */
	private boolean isSimulator(ILaunchConfiguration launchConfiguration) {
		IMultiPlatformLaunchConfiguration iosLaunchConfiguration = new MultiPlatformLaunchConfiguration(launchConfiguration);
		boolean isIOSOnDeviceUSB = (iosLaunchConfiguration.getLaunchHandler() instanceof IOSLaunchHandler);
		if (isIOSOnDeviceUSB) {
			IOSLaunchConfiguration platformLaunchConfiguration = new IOSLaunchConfiguration(launchConfiguration);
			return platformLaunchConfiguration.isSimulatorLaunch();
		}
		
		return false;
	}
	
	public int getFreeDebugPort() {
		return MultiPlatformDebugPortManager.getPortManager().getFreeDebugPort("com.adobe.flexide.multiplatform.ios.platform");
	}
	
	/**
	 * Unlike the port requests, this call passes no platform id.
	 */
	public void addPortForwarder(int debugPort, IOSPortForwarder portForwarder) {
		MultiPlatformDebugPortManager.getPortManager().addPortForwarder(debugPort, portForwarder);
	}
	
	public void disposePortManager() {
		MultiPlatformDebugPortManager.getPortManager().dispose();
	}
}
