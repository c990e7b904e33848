package com.adobe.flexide.multiplatform.android.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformDebugEventSetListener;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformDebugPortManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.multiplatform.android.launching.AndroidDeviceDebuggingMethod;
import com.adobe.flexide.multiplatform.android.launching.AndroidLaunchConfiguration;
import com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler;
import com.adobe.flexide.multiplatform.android.launching.AndroidPortForwarder;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * 
 * Tracks debug ports used for Android USB debugging; on dispose, runs adb kill-server if any port was used.
 * 
 */
public class AndroidDebugLaunchListener implements IMultiPlatformDebugEventSetListener
{

	/**
	 * Set by the first startUsePortForLaunchURL and never cleared, so dispose kills the adb server
	 * if any USB-debug port was used while this listener existed.
	 */
	private boolean isAnyPortUsedByADB = false;

	/**
	 * A failed kill-server is only logged, so the listener is still removed from DebugPlugin.
	 */
	public void dispose()
	{
		if (isAnyPortUsedByADB)
		{
			try {
				// No project and no monitor are given; killServer replaces the null monitor
				// itself.
				ADBServer.killServer(null, null);
			} catch (CoreException e) {
				GlobalLog.log(e.getLocalizedMessage());
			}
		}
		
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	/**
	 * Registers at construction, so every instance must be disposed to unregister it.
	 */
	public AndroidDebugLaunchListener()
	{
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	/**
	 * Handle debug events.
	 */
	public void handleDebugEvents(DebugEvent[] events) {
		IFlexDebugTarget flexDebugTarget;
		for (DebugEvent event : events) {
			int debugEventKind = event.getKind();
			switch (debugEventKind) {
				// When a Flex debug target is created or terminated, wake up waiting threads
				case DebugEvent.CREATE:
				// Only CREATE and TERMINATE are handled; all other event kinds are ignored.
				case DebugEvent.TERMINATE:
					Object source = event.getSource();
					if (source instanceof IFlexDebugTarget) {
						flexDebugTarget = (IFlexDebugTarget) source;

						ILaunch launch = flexDebugTarget.getLaunch();
						ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();

						// get launch Mode
						boolean isDebugMode = launch.getLaunchMode().equals(LaunchMode.DEBUG.getModeIdentifier());
						
						// get AndroidDeviceDebuggingMethod
						AndroidDeviceDebuggingMethod deviceDebugType = getAndroidOnDeviceDebugType(launchConfig);
						

						// Only debug-mode launches using USB debugging through the on-device
						// handler qualify. getAndroidOnDeviceDebugType returns null for any other
						// handler.
						if (isDebugMode && (deviceDebugType != null) && (deviceDebugType == AndroidDeviceDebuggingMethod.USB_DEBUGGING)) {
							
							// notifyAll needs this object's monitor. Threads waiting on this
							// listener are woken after every qualifying create or terminate.
							synchronized (this)
							{
								// When the debugger is terminated, release its port
								if (debugEventKind != DebugEvent.CREATE)
								{
									// On TERMINATE, the port is found through the launch URL that
									// was registered in startUsePortForLaunchURL.
									String launchURL = flexDebugTarget.getURL();
									Integer usedPort = MultiPlatformDebugPortManager.getPortManager().getPortForLaunchURL(launchURL);
									this.stopUsePortForLaunchURL(usedPort, launchURL);
								}
								
								this.notifyAll();
							}
						}

					}
					break;
			}
		}

	}

	/**
	 * Adds a debug port to the Android port manager.
	 * @param debugPort The port to start using.
	 * @param launchURL The launch URL of the debugging session.
	 */
	public void startUsePortForLaunchURL(int debugPort, String launchURL) {
		if (!isAnyPortUsedByADB)
		{
			isAnyPortUsedByADB = true;
		}
		// The platform id must match the one used in stopUsePortForLaunchURL and getFreeDebugPort,
		// or ports are tracked under different platforms.
		MultiPlatformDebugPortManager.getPortManager().startUsePortForLaunchURL(debugPort, launchURL, "com.adobe.flexide.multiplatform.android.platform"); //$NON-NLS-1$
	}
	
	/**
	 * Removes a debug port from the Android port manager.
	 * @param debugPort The port to stop using.
	 * @param launchURL The launch URL of the debugging session.
	 */
	public void stopUsePortForLaunchURL(int debugPort, String launchURL) {
		// This listener is passed as the callback target; its finishedStopUsePortForLaunchURL does
		// nothing.
		MultiPlatformDebugPortManager.getPortManager().stopUsePortForLaunchURL(debugPort, launchURL, true, "com.adobe.flexide.multiplatform.android.platform", false, this); //$NON-NLS-1$
	}
	
	/**
	 * Inherited from IMultiPlatformDebugEventSetListener. Does nothing.
	 */
	public void finishedStopUsePortForLaunchURL(boolean isAnyDebugPortInUseForPlatform) 
	{
	}
	
	/**
	 * @param launchConfig
	 * @return AndroidDeviceDebuggingMethod (USB debugging/Wifi debugging)
	 */
	protected AndroidDeviceDebuggingMethod getAndroidOnDeviceDebugType(ILaunchConfiguration launchConfig)
	{
		// Only configurations whose handler is AndroidOnDeviceLaunchHandler are read as Android
		// configs; emulator launches yield null.
		IMultiPlatformLaunchConfiguration platformConfig = new MultiPlatformLaunchConfiguration(launchConfig);
		boolean isAndroidOnDeviceUSB = platformConfig.getLaunchHandler() instanceof AndroidOnDeviceLaunchHandler;
		if (isAndroidOnDeviceUSB)
		{
			AndroidLaunchConfiguration androidConfig = new AndroidLaunchConfiguration(launchConfig);
			return androidConfig.getDeviceDebuggingMethod();
		}
		else
		{
			return null;
		}	
	}
	
	/**
	 * @return a debug port that is not currently being used
	 */
	public int getFreeDebugPort() {
		return MultiPlatformDebugPortManager.getPortManager().getFreeDebugPort("com.adobe.flexide.multiplatform.android.platform"); //$NON-NLS-1$
	}
	
	
	public void addPortForwarder(int debugPort, AndroidPortForwarder portForwarder) {
		MultiPlatformDebugPortManager.getPortManager().addPortForwarder(debugPort, portForwarder);
	}
}
