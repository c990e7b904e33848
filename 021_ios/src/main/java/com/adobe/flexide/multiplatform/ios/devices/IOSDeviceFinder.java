/*
 * Lists attached iOS devices and turns them into IOSDevice objects. getDevices asks
 * IOSPlatformManager for the idb tool path, runs the tool with -devices and passes the captured
 * text to parseDevicesString. The parser keeps only lines that carry a handle, name, class and
 * UUID.
 */
package com.adobe.flexide.multiplatform.ios.devices;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.ios.IOSPlatformManager;
import com.adobe.flexide.multiplatform.ios.IOSSDKException;
import com.adobe.flexide.multiplatform.ios.Messages;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class IOSDeviceFinder {

	/**
	 * May be null, in which case getIDBPath falls back to the default Flex SDK.
	 */
	private IMultiPlatformActionScriptProject fProject;

	public IOSDeviceFinder(IMultiPlatformActionScriptProject project) {
		fProject = project;
	}

	/**
	 * Returns null if the monitor is cancelled or the output has no UUID header, and otherwise an
	 * array that may be empty. SDK lookup, I/O and interrupt failures all surface as
	 * CoreException.
	 */
	public IIOSDevice[] getDevices(IProgressMonitor monitor) throws CoreException {
		String idbPath = null;
		
		try {
		   idbPath = IOSPlatformManager.getManager().getIDBPath(fProject);
		} catch (IOSSDKException e) {
		   throw IOSPlugin.createCoreException(e.getMessageHeader(), e);
		}
		
		try {
			List<String> commands = new ArrayList<String>();
			commands.add(idbPath);
			commands.add("-devices"); //$NON-NLS-1$

			MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
			pb.execute(commands, monitor);

			if (monitor.isCanceled()) {
				return null;
			}

			IIOSDevice[] devices = parseDevicesString(pb.getOutput());

			monitor.worked(1);
			return devices;
		} catch (InterruptedException e) {
			throw IOSPlugin.createCoreException(
				Messages.getString("IOSDeviceFinder.RetrievingFailed"), e); //$NON-NLS-1$
		} catch (IOException e) {
			throw IOSPlugin.createCoreException(
				Messages.getString("IOSDeviceFinder.RetrievingFailed"), e); //$NON-NLS-1$
		}
	}

	private IIOSDevice[] parseDevicesString(String output) {

		// Only text after the last UUID header word is parsed, and the two characters that follow
		// that word are skipped before splitting on the platform line separator.
		String UUID = "UUID"; //$NON-NLS-1$

		// UUID text
		int startIndex = output.lastIndexOf(UUID);

		// No UUIDs, no data
		if (startIndex == -1) {
			return null;
		}

		// Cutoff header
		String[] lines = output.substring(startIndex + UUID.length() + 2).split(
				System.getProperty("line.separator")); //$NON-NLS-1$
		
		List<IIOSDevice> devices = new ArrayList<IIOSDevice>();
		IPlatform iosPlatform = MultiPlatformManager.getManager()
				.getPlatformByID("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$

		
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];

			// Example: "1\t\tMy iPhone\tiPhone\tabc123" splits into five entries. The empty entry
			// is skipped, giving handle 1, name "My iPhone", class "iPhone" and UUID "abc123".
			String[] lineSplit = line.split("\t"); //$NON-NLS-1$

			// -1 means no handle has been read yet; each non-empty field fills the first empty
			// slot, in handle, name, class, UUID order.
			int handle = -1;
			String handleString = ""; 	//$NON-NLS-1$
			String deviceName = ""; 	//$NON-NLS-1$
			String deviceClass = ""; 	//$NON-NLS-1$
			String uuid = ""; 			//$NON-NLS-1$

			// Fields:
			// <Device Handle Number> <Name> <Class> <UUID>
			// sometimes with multiple tabs in between which results in empty
			// entries in array we need to filter out.

			if (lineSplit != null) {

				for (int j = 0; j < lineSplit.length; j++) {
					
					if (lineSplit[j].length() != 0) {
						// Find Handle
						if (handle == -1) {
							try {
								handleString = lineSplit[j].trim();
								handle = Integer.parseInt(handleString);
							} catch (NumberFormatException e) {
								// If the first field is not an integer, the line stops here with
								// handle still -1, so it is dropped.
								break;
							}
							// Find Name
						} else if (deviceName.length() == 0) {
							deviceName = lineSplit[j];
							// Find Class
						} else if (deviceClass.length() == 0) {
							deviceClass = lineSplit[j];
							// Find UUID
						} else if (uuid.length() == 0) {
							uuid = lineSplit[j];
							break;
						}
					}
				}
			}

			// Lines missing any of the four fields, such as blank trailing lines, produce no
			// device.
			if (handle == -1 || deviceName.length() <= 0
					|| deviceClass.length() <= 0 || uuid.length() <= 0) {
				continue;
			}

			IOSDevice iosDevice = new IOSDevice(deviceName, iosPlatform,
					uuid, handle, deviceClass);

			devices.add(iosDevice);
		}
		return devices.toArray(new IIOSDevice[devices.size()]);
	}

}
