package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Installs a packaged application on a device.
 */
public interface IMultiPlatformDeployer
{
	/**
	 * Installs the package at the given location on the device, first removing the installed
	 * application's data when asked.
	 */
	void deploy(IMultiPlatformActionScriptProject project, IPath application, String appName, IDevice device,
			boolean clearAppData, IProgressMonitor monitor) throws CoreException;
}
