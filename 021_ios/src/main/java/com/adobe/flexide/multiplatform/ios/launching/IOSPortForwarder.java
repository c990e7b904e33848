/*
 * Sets up iOS device port forwarding by running the idb tool from a background thread, so
 * forwardPort returns at once. The thread first runs idb -stopforward for the host port through
 * stopForwardPort. It then runs idb -forward with the host port, remote port and device handle,
 * and runs it again while each run exits with 0, the session manager still reports connecting, and
 * the connect timeout has not run out since forwardPort was called. Nothing is run when the
 * project has no idb path. forwardPort sets startTime before starting the thread, and the thread
 * reads it.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.launching.multiplatform.IMultiplatformPortForwarder;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.IOSSDKException;
import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class IOSPortForwarder implements IMultiplatformPortForwarder {
	private IMultiPlatformActionScriptProject fProject;
	private int fHostPort;
	private int fRemotePort;
	private IIOSDevice fDevice;
	private Thread idbForwardThread;
	
	
	public int getHostPort() {
		return fHostPort;
	}
	
	/**
	 * Read once when the class loads from the session manager's "$connecttimeout" preference,
	 * which must hold a Long for this cast. It is compared against a System.currentTimeMillis
	 * difference, so it counts milliseconds.
	 */
	private static final long TIMEOUT = ((Long)FlexLaunchUtils.getSessionManager().getPreference("$connecttimeout")).longValue();
	private long startTime;

	public IOSPortForwarder( IMultiPlatformActionScriptProject project, int hostPort, int remotePort, IIOSDevice selectedDevice ){
		fProject = project;
		fHostPort = hostPort;
		fRemotePort = remotePort;
		fDevice = selectedDevice;
	}
	
	/**
	 * The monitor is handed to each idb run on the worker thread. Any failure there is only
	 * logged, so this method never reports forwarding errors to its caller.
	 */
	public void forwardPort(final IProgressMonitor monitor) throws CoreException {
		idbForwardThread = new Thread(new Runnable(){
			public void run() {
				boolean keepForwarding = true;
				try { 
					String idbPath= IOSPlatformManager.getManager().getIDBPath(fProject);
					if( idbPath != null ){
						// Clears any forward already on this host port before a new one is
						// requested. A CoreException thrown from here is caught below and ends the
						// thread.
						stopForwardPort();
						
						ArrayList<String> commands = new ArrayList<String>();
						commands.add(idbPath);
						commands.add("-forward");
						commands.add(String.valueOf(fHostPort));
						commands.add(String.valueOf(fRemotePort));
						commands.add(String.valueOf(fDevice.getHandle()));

						MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
						// The timeout is only checked before each run, so a run already started is
						// never cut short. Example: with TIMEOUT 60000, a run that exits 0 at
						// 20000 ms while still connecting starts again. No new run starts at 60000
						// ms or later.
						while ( keepForwarding && ( (System.currentTimeMillis() - startTime) < TIMEOUT ) ) {
							int exitCode = pb.execute(commands, monitor);
							// A nonzero exit, or the session no longer connecting, stops the loop
							// after the current run.
							keepForwarding = ( (exitCode == 0) && (FlexLaunchUtils.getSessionManager().isConnecting()) );
						}	
					}
				} catch (IOSSDKException e) {
					// Each caught failure logs only its message, without the stack trace, and the
					// thread then ends.
					GlobalLog.log(e.getLocalizedMessage());
					keepForwarding = false;
				} catch (IOException e) {
					GlobalLog.log(e.getLocalizedMessage());
					keepForwarding = false;
				} catch (InterruptedException e) {
					GlobalLog.log(e.getLocalizedMessage());
					keepForwarding = false;
				} catch (CoreException e) {
					GlobalLog.log(e.getLocalizedMessage());
					keepForwarding = false;
				}

			}
		}, "idb start " + String.valueOf(fHostPort));
		// Set before start() so the new thread measures the timeout from this call.
		startTime = System.currentTimeMillis();
		idbForwardThread.start();
	}

	/**
	 * Runs on the caller's thread and blocks until idb exits. A NullProgressMonitor is used, so
	 * this run can't be cancelled, and its exit code is ignored. SDK, I/O and interrupt failures
	 * are logged with their stack trace; a CoreException from getIDBPath is passed to the caller.
	 */
	public void stopForwardPort() throws CoreException {
		try { 
			String idbPath= IOSPlatformManager.getManager().getIDBPath(fProject);
			if( idbPath != null ){
				ArrayList<String> commands = new ArrayList<String>();
				commands.add(idbPath);
				commands.add("-stopforward");
				commands.add(String.valueOf(fHostPort));

				MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
				pb.execute(commands, new NullProgressMonitor());
			}
		} catch (IOSSDKException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		} catch (InterruptedException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.multiplatform.IMultiplatformPortForwarder#canStopPortForwarding()
	 */
	public boolean canStopPortForwarding() {
		return true;
	}

}
